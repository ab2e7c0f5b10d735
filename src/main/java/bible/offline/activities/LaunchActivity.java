/*
 * Routes the launcher tap and then finishes, showing no view of its own. A stored "numRun" of zero
 * or none sends the user to the intro with permission and device facts as boolean extras; any
 * other count opens the home screen with a source extra.
 */
package bible.offline.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import bible.offline.MainActivity;
import helper.AppHelper;

/**
 * Launcher. The first run opens the intro with the permission state it needs to pick its
 * slides; every later run opens the home screen.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper appHelper = AppHelper.INSTANCE;
        SharedPreferences launchPrefs = appHelper.getPreferences(this);

        Intent intent;
        // A missing "numRun" reads as 0, so a fresh install takes the intro branch.
        if (launchPrefs.getInt("numRun", 0) == 0) {
            intent = new Intent(this, IntroActivity.class);
            intent.putExtra("Perm_Location", ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            intent.putExtra("Perm_State", ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
            // Below API 23 drawing over other apps needs no runtime grant, so it counts as held
            // there.
            intent.putExtra("Perm_Overlay", Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || Settings.canDrawOverlays(this));
            intent.putExtra("Perm_Chinese", launchPrefs.getInt("chinesePermission", 0) == 1);
            intent.putExtra("Perm_Xiaomi", launchPrefs.getInt("xiaomiPermission", 0) == 1);
            // Is_Chinese is true as soon as any vendor autostart screen in the helper's list
            // resolves on this device; the loop stops at the first match.
            boolean chinese = false;
            for (Intent autostart : appHelper.autostartIntents) {
                if (getPackageManager().resolveActivity(autostart, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    chinese = true;
                    break;
                }
            }
            intent.putExtra("Is_Chinese", chinese);
            intent.putExtra("Is_Xiaomi", "xiaomi".equalsIgnoreCase(Build.MANUFACTURER));
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("nwhetherItham", "Splash");
        }
        startActivity(intent);
        // finish() takes the launcher off the back stack, so back from the next screen does not
        // return here.
        finish();
    }
}
