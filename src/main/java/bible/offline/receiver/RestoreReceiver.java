package bible.offline.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import bible.offline.BibleApp;

import helper.AppHelper;

/**
 * Same steps as RescheduleReceiver: configure, refresh if needed, and reschedule only while
 * notifications are enabled. Any non-null action qualifies.
 */
public class RestoreReceiver extends BroadcastReceiver {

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
