/*
 * Turns a push message into one notification. Every post uses the same id, so a new push replaces
 * the one still shown. show posts at once when the picture address is empty; otherwise a new
 * thread downloads the picture and posts from there. A failed download gives a null bitmap, and
 * post then builds a plain notification. post registers the channel on Android 8 and later, then
 * makes the tap open either a view intent for the link or the launch screen.
 */
package notifier;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import bible.offline.R;
import bible.offline.activities.LaunchActivity;

/**
 * Posts a push message as a notification: title, text and, when its address loads, a big
 * picture. Tapping it opens the message's link (the app when the message has none).
 */
public enum PushNotifier {
    INSTANCE;

    /**
     * The same id names the channel and is passed to the builder, so the notification is posted
     * into the channel created in post.
     */
    private static final String CHANNEL_ID = "push";
    /**
     * Fixed id, so a later push replaces the notification still shown instead of adding a second
     * one.
     */
    private static final int NOTIFICATION_ID = 3030;

    public void show(final Context ctx, final String title, final String text, final String link,
                     String extra, final String bigImageUrl) {
        if (bigImageUrl.isEmpty()) {
            post(ctx, title, text, link, null);
            return;
        }
        // The download runs on a worker thread because Android refuses network access on the main
        // thread. The notification is posted from that worker once the load ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(ctx, title, text, link, loadBitmap(bigImageUrl));
            }
        }).start();
    }

    private void post(Context ctx, String title, String text, String link, Bitmap picture) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and each post registers this one before
        // notifying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    ctx.getString(R.string.part_push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent open;
        if (!link.isEmpty()) {
            open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            open = new Intent(ctx, LaunchActivity.class);
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is required for PendingIntents from API 31. FLAG_UPDATE_CURRENT replaces
        // the extras of a matching earlier PendingIntent instead of keeping the old ones.
        PendingIntent tap = PendingIntent.getActivity(ctx, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // With auto-cancel, tapping the notification also removes it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(tap)
                .setAutoCancel(true);
        if (picture != null) {
            // The expanded picture view repeats the message text as its summary line.
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(text));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private static Bitmap loadBitmap(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // Each timeout is 10 000 ms, so a stalled server ends the load after about 10 s at
            // connect or on a read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // Runs on both the success and the failure path, so the connection is always
                // released.
                connection.disconnect();
            }
        }
    }
}
