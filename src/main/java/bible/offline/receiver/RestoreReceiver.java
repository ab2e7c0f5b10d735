/*
 * Responds to any broadcast with a non-null action, whatever its value, by reconfiguring AppHelper
 * and refreshing it when needed. It then reschedules notifications if they are enabled, with the
 * reminder included only when isRemember holds a nonzero value. The steps are the same as the
 * reschedule receiver's, in the same order.
 */
package bible.offline.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import bible.offline.BibleApp;

import helper.AppHelper;

public class RestoreReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action != null) {

            AppHelper appHelper = AppHelper.INSTANCE;
            // Configuration must come before needsRefresh and scheduling, which read AppHelper's
            // state.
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
