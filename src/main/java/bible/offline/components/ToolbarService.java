/*
 * Keeps a persistent foreground notification whose custom layout holds six buttons. Each button is
 * a PendingIntent that sends NotificationIntentService an action naming that button, and tapping
 * the notification body opens MainActivity. Both onCreate and onStartCommand call
 * startForegroundNotification, and foregroundStarted stops the setup from running again after it
 * has succeeded once. On success the service records itself as active through AppHelper and stops
 * HintService. onDestroy and onTaskRemoved clear that flag, and onTaskRemoved also clears the hint
 * service flag.
 */
package bible.offline.components;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bible.offline.MainActivity;
import bible.offline.R;

import helper.Analytics;
import helper.AppHelper;

public class ToolbarService extends Service {

    private final AppHelper serviceState = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    public String channelId;

    /**
     * Set only after startForeground succeeds. If startForeground throws, it stays false and the
     * next onStartCommand tries the whole setup again.
     */
    private boolean foregroundStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(this);
    }

    private void startForegroundNotification(Context context) {
        if (!foregroundStarted) {
            // The builder below passes this same id, and on API 26+ it must match a registered
            // channel or the notification will not show.
            channelId = getPackageName() + ".toolbarService";
            // Must run after channelId is assigned, because createNotificationChannel reads that
            // field.
            createNotificationChannel();

            // Intent to open main activity
            Intent activityIntent = new Intent(context, MainActivity.class);

            // Layout for the notification
            int layout;
            // Chooses a layout by API level: one for S and above, one for Lollipop up to S, and
            // one for older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                layout = R.layout.counsel_babylon;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layout = R.layout.nhraf_baasha;
            } else {
                layout = R.layout.certain_sheaves;
            }
            RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), layout);

            // Intents for the notification
            Intent bibleIntent = new Intent(this, NotificationIntentService.class);
            Intent favoritesIntent = new Intent(this, NotificationIntentService.class);
            Intent notesIntent = new Intent(this, NotificationIntentService.class);
            Intent dailyIntent = new Intent(this, NotificationIntentService.class);
            Intent randomIntent = new Intent(this, NotificationIntentService.class);
            Intent settingsIntent = new Intent(this, NotificationIntentService.class);

            bibleIntent.setAction("Bible");
            favoritesIntent.setAction("Favorites");
            notesIntent.setAction("Notes");
            dailyIntent.setAction("Daily");
            randomIntent.setAction("Random");
            settingsIntent.setAction("Settings");

            int flag;
            // From S onward a PendingIntent must declare its mutability. FLAG_UPDATE_CURRENT
            // replaces the extras of a matching existing PendingIntent instead of keeping the old
            // ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            } else {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // Set the buttons on the layout using the intents that we defined above
            notificationLayout.setOnClickPendingIntent(R.id.hunjofHereby, PendingIntent.getService(this, 0, bibleIntent, flag));
            // Each button uses its own request code, from 0 for Bible up to 5 for Settings,
            // together with its own action, so the six PendingIntents never overwrite one another.
            notificationLayout.setOnClickPendingIntent(R.id.yrebukReading, PendingIntent.getService(this, 1, favoritesIntent, flag));
            notificationLayout.setOnClickPendingIntent(R.id.udeadlyAwymp, PendingIntent.getService(this, 2, notesIntent, flag));
            notificationLayout.setOnClickPendingIntent(R.id.ntonguBashan, PendingIntent.getService(this, 3, dailyIntent, flag));
            notificationLayout.setOnClickPendingIntent(R.id.uprevaGate, PendingIntent.getService(this, 4, randomIntent, flag));
            notificationLayout.setOnClickPendingIntent(R.id.vmicaiaTrava, PendingIntent.getService(this, 5, settingsIntent, flag));

            // Pending intent for the main activity
            PendingIntent pendingIntent;
            // The body tap opens MainActivity. On S and above the mutability flag is required, and
            // older versions pass no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, 0);
            }
            // Create notification and use layout with buttons
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.xformePerfec))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(notificationLayout)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.xformePerfec)))
                    .setContentIntent(pendingIntent);


            Notification notification = notificationBuilder.build();
            // Sets the expanded view as well, so the expanded notification shows the same button
            // layout.
            notification.bigContentView = notificationLayout;


            try {
                // Notification id 1. On failure the error is logged, foregroundStarted stays
                // false, and the service is not recorded as active.
                startForeground(1, notification);
                foregroundStarted = true;
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
                return;
            }

            // Service is active
            serviceState.setToolbarServiceActive(getApplicationContext(), true);

            // Stop hint service
            Intent hintServiceIntent = new Intent(this, HintService.class);
            // Stopping the hint service has no effect if it is not running.
            stopService(hintServiceIntent);
        }
    }

    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // IMPORTANCE_LOW lets the notification appear without making a sound. The user-visible
            // channel name is the package name followed by ".service".
            NotificationChannel channel = new NotificationChannel(channelId, getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the active flag so other code can see that the toolbar service is gone.
        serviceState.setToolbarServiceActive(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        // Only delegates to the superclass and frees nothing itself.
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(this);

        // After a START_STICKY restart the system passes a null intent. Returning START_NOT_STICKY
        // in that case stops a restarted service from being recreated again.
        return (intent == null ? START_NOT_STICKY : START_STICKY);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the app's task is removed. It clears both service flags but does not stop this
        // service.
        serviceState.setToolbarServiceActive(getApplicationContext(), false);
        serviceState.setHintServiceActive(getApplicationContext(), false);
    }
}
