/*
 * Applies the saved night-mode setting "modType" (default 1), logs that settings were opened from
 * a notification, and then launches SettingsActivity without keeping it in history.
 */
package bible.offline.components;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import bible.offline.BaseActivity;
import bible.offline.core.SettingsActivity;
import helper.Analytics;

public class NotificationSettingsActivity extends BaseActivity {
	int modType;

	@Override
	public void onBackPressed() {
		// Closes this activity directly.
		finish();
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		modType = prefs.getInt("modType", 1);
		AppCompatDelegate.setDefaultNightMode(modType);
		Analytics.INSTANCE.logEvent(this, "Settings", "Open", "From notification");
		Intent intent = new Intent(this, SettingsActivity.class);
		// NO_HISTORY removes SettingsActivity from the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}

}
