/*
 * Robolectric tests for push registration and push messages. A launch runs the launcher activity
 * and then `MainActivity`, and waits for an "Analytics" log line. On a later run without a stored
 * registration, the token is posted to a local `AppServer`; the body fields are checked and a
 * second launch must not post again. When no server listens, the failure event is logged. Messages
 * delivered to `PushMessagingService` post a notification whose tap opens the message link, or the
 * launch screen when there is no link.
 */
package bible.offline.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import bible.offline.AppStart;
import bible.offline.MainActivity;
import bible.offline.activities.LaunchActivity;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    /**
     * The Robolectric application whose preferences, started-activity queue and services the tests
     * use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aLaterStartWithNoTokenRegistersItWithTheAppServer() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);
        // A run count of 1 makes this launch count as a later start rather than the first one.
        prefs.edit().putInt("numRun", 1).commit();
        AppServer.start(8089, Paths.get("target/app-server"));
        try {
            launch();
            // The token saved during launch must equal the stored "registration_id" and the
            // "gcm_regid" the server received.
            String token = app.getSharedPreferences("firebase_stand_in", 0).getString("token", null);
            assertEquals(token, prefs.getString("registration_id", null));
            List<JSONObject> sent = registrationsOf(token);
            assertEquals(1, sent.size());
            JSONObject body = sent.get(0);
            assertEquals("bible.offline", body.getString("package"));
            assertEquals(prefs.getString("deviceId", null), body.getString("uid"));
            assertEquals("", body.getString("billing"));
            // A `TreeSet` sorts the JSON keys, so the comparison checks the exact field set
            // regardless of key order.
            TreeSet<String> fields = new TreeSet<>();
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                fields.add(keys.next());
            }
            assertEquals("[ads, billing, ch, country, debug, emulator, fb, gcm_regid, ig, language, name, package, ref, "
                    + "source, tw, uid, ver_code, ver_name, version, wa]", fields.toString());
            assertTrue(heard(REGISTERED));

            // With the token stored for this version, the next start registers nothing.
            launch();
            // With the token stored for this version, the second launch adds no new registration
            // for it.
            assertEquals(1, registrationsOf(token).size());
        } finally {
            AppServer.stop();
        }
    }

    @Test
    public void aRegistrationNoServerTakesIsReportedAsFailed() throws Exception {
        app.getSharedPreferences("BiblePreferences", 0).edit().putInt("numRun", 1).commit();
        // No app server listens, so the request is refused.
        launch(FAILED);
        assertTrue(heard(FAILED));
    }

    @Test
    public void aMessagePostsANotificationThatOpensItsLink() throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A message with a link posts a notification whose tap opens that link with `ACTION_VIEW`.
        deliver(new Intent(app, PushMessagingService.class).putExtra("Title", "New reading plan")
                .putExtra("Description", "Starts today").putExtra("Link", "https://example.org/plan")
                .putExtra("Extra", "").putExtra("BigImg", ""));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New reading plan", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts today", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.org/plan", tap.getDataString());

        // A message without the data keys still posts; tapping it opens the app.
        deliver(new Intent(app, PushMessagingService.class).putExtra("Title", "Hello"));
        notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private void deliver(Intent message) {
        // Creates the service and sends one start command with flags 0 and start id 1, which
        // processes the message extras.
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 1);
    }

    private static final String REGISTERED = "Event: Register FCM / Ok / Fine";
    /**
     * Ends after "Fail / " so a prefix match accepts any failure reason.
     */
    private static final String FAILED = "Event: Register FCM / Fail / ";

    private void launch() throws InterruptedException {
        launch(REGISTERED);
    }

    /**
     * Starts the launcher activity, builds the activity it starts, then idles the main looper
     * every 20 ms for up to 250 rounds, about five seconds, until the awaited event appears.
     */
    private void launch(String awaited) throws InterruptedException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AppStart.settle();
        for (int i = 0; i < 250 && !heard(awaited); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private boolean heard(String event) {
        // Prefix match over the "Analytics" log lines, so trailing details in a message do not
        // matter.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.startsWith(event)) {
                return true;
            }
        }
        return false;
    }

    // The server hears every app on this machine that posts to it: only ours count.
    private List<JSONObject> registrationsOf(String token) throws Exception {
        // Parses each received body and keeps those whose "gcm_regid" equals the given token.
        List<JSONObject> ours = new ArrayList<>();
        for (String body : AppServer.registrations()) {
            JSONObject json = new JSONObject(body);
            if (json.getString("gcm_regid").equals(token)) {
                ours.add(json);
            }
        }
        return ours;
    }
}
