/*
 * For any broadcast with a non-null action, it reconfigures AppHelper with the application context
 * and refreshes its state when needsRefresh asks for it. If notifications are enabled, it then
 * schedules them again, including the reminder only when the stored isRemember value is nonzero.
 * The action's value itself is never examined.
 */
package bible.offline.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import bible.offline.BibleApp;

import helper.AppHelper;

public class RescheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
     
        if (action != null) {
    
            AppHelper appHelper = AppHelper.INSTANCE;
            // Runs on every broadcast, regardless of the configured state.
            appHelper.configure(BibleApp.getAppContext());

            if (appHelper.needsRefresh(context))
                appHelper.refresh(context);

            if (!appHelper.notificationsEnabled(context))
                return;

            SharedPreferences prefs = appHelper.getPreferences(context);
            int rememberSetting = prefs.getInt("isRemember", 0);

            boolean withRemember = (rememberSetting != 0);

            appHelper.scheduleNotifications(context, withRemember);

        }
    }
}
