package bible.offline.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import bible.offline.BaseActivity;
import bible.offline.R;
import bible.offline.components.NotificationIntentService;

/**
 * Stands before the screen a toolbar action asked for while the app is locked. Unlocking records
 * it and hands the "Action" extra back to the toolbar's service, which opens that screen.
 */
public class LockActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.part_lock);
        final String action = getIntent().getStringExtra("Action");

        Button unlock = findViewById(R.id.part_lock_unlock);
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean("isUnlocked", true).apply();
                startService(new Intent(LockActivity.this, NotificationIntentService.class).setAction(action));
                finish();
            }
        });
    }
}
