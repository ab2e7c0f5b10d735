/*
 * Shows the settings fragment under an up arrow that just finishes the screen, and blanks the
 * "ExtraData" preference each time the screen comes to the front.
 */
package bible.offline.core;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.permissions.slides.SettingsFragment;
import bible.offline.BaseActivity;

/**
 * Hosts the settings screen. The fragment brings its own options menu.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
