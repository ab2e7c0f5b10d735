package bible.offline.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import bible.offline.BibleApp;

import helper.AppHelper;

/**
 * Any non-null action triggers the same sequence: configure, refresh if needed, then reschedule
 * only when notifications are enabled.
 */
public class RescheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
     
        if (action != null) {
    
            AppHelper s = AppHelper.INSTANCE;
            s.configure(BibleApp.getAppContext());

            if (s.needsRefresh(context))
                s.refresh(context);

            if (!s.notificationsEnabled(context))
                return;

            SharedPreferences prefs = s.getPreferences(context);
            int isR = prefs.getInt("isRemember", 0);

            boolean hasR = (isR != 0);

            s.scheduleNotifications(context, hasR);

        }
    }
}
