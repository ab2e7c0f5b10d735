/*
 * Robolectric tests for the verse screen, `FirstbOverfl`. It is reached three ways: from the home
 * menu's random item, from the daily-verse notification, and directly with a "Random" extra. The
 * tests check what it shows and how its next, verse and home buttons move through verses and
 * screens. They also check that sharing renders a JPEG for a chosen app or falls back to plain
 * text, and that the ad area falls through ad failures to a web banner served by a local
 * `AppServer`, or stays hidden after a purchase. Each test reads the activities the screen starts
 * through the application shadow's started-activity queue.
 */
package bible.offline.cursedacross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import bible.offline.AppStart;
import bible.offline.MainActivity;
import bible.offline.R;
import helper.AppHelper;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FirstbOverflTest {

    /**
     * The Robolectric application shared by every helper; its shadow holds the queue of started
     * activities that `next()` drains.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void randomVerseFromTheMenuOpensTheReadingScreenAtThatVerse() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears whatever the home screen started during setup, so the next `next()` returns the
        // intent produced by the menu click.
        shadowOf(app).clearNextStartedActivities();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_random));
        // The menu click only records an intent, so the screen is built from that recorded intent.
        FirstbOverfl screen = Robolectric.buildActivity(FirstbOverfl.class, next()).setup().get();
        // Lets the app's background start-up work finish before the test reads the views.
        AppStart.settle();
        TextView verse = screen.findViewById(R.id.qestabliJeric);
        TextView reference = screen.findViewById(R.id.gelishahAchish);
        String shown = reference.getText().toString();
        // The verse must be shown wrapped in double quotes, and the reference must end in
        // "chapter:verse", for example "Genesis 2:3".
        assertTrue(verse.getText().toString().matches("\".+\""));
        assertTrue(shown.matches(".+ \\d+:\\d+"));

        // A verse of another book, whose chapter count differs from the first one's.
        String book = shown.substring(0, shown.lastIndexOf(' ') + 1);
        // Presses the next button until the reference leaves the first book, giving up after 30
        // presses so the loop cannot run forever.
        for (int i = 0; i < 30 && reference.getText().toString().startsWith(book); i++) {
            screen.findViewById(R.id.kchosenVision).performClick();
        }
        assertNotEquals(shown, reference.getText().toString());

        verse.performClick();
        // Tapping the verse starts the reading screen; its extras must rebuild the exact reference
        // shown, as "BookName Chap:Ver".
        Intent reading = next();
        assertEquals(CoverinImpute.class.getName(), reading.getComponent().getClassName());
        assertEquals(reference.getText().toString(), reading.getStringExtra("BookName") + " "
                + reading.getIntExtra("Chap", 0) + ":" + reading.getIntExtra("Ver", 0));
        // The quoted verse text on screen must equal the database text for the book, chapter and
        // verse numbers the intent carries.
        assertEquals(verse.getText().toString(), seedText(reading.getIntExtra("Book", 0),
                reading.getIntExtra("Chap", 0), reading.getIntExtra("Ver", 0)));
        // The chapter count passed along must match the database for the chosen book, which is why
        // the test first moved to a book other than the first.
        assertEquals(helper.BibleDatabase.getInstance(app).getChapterCount(reading.getIntExtra("Book", 0)),
                reading.getIntExtra("ChapQuant", 0));

        screen.findViewById(R.id.wstiffnHowev).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void theDailyNotificationShowsItsVerseAndBackLeadsHome() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Fires only the scheduled alarms whose saved intent has action "1", the daily-verse
        // alarm; any other alarms stay pending.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("1".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
        AppStart.settle();
        // The stored daily-verse list is read by index: 1 is the verse text, 3 the book name, 5
        // the chapter and 4 the verse number, as the assertions below combine them.
        List<String> daily = AppHelper.INSTANCE.readList(app, "dailyVerse");
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The screen is opened with the exact intent the notification would send when tapped.
        FirstbOverfl screen = Robolectric.buildActivity(FirstbOverfl.class, tap).setup().get();
        AppStart.settle();

        assertEquals("\"" + daily.get(1) + "\"", ((TextView) screen.findViewById(R.id.qestabliJeric)).getText().toString());
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4),
                ((TextView) screen.findViewById(R.id.gelishahAchish)).getText().toString());
        // On the daily verse, the next button leaves the shown reference unchanged.
        screen.findViewById(R.id.kchosenVision).performClick();
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4),
                ((TextView) screen.findViewById(R.id.gelishahAchish)).getText().toString());

        // Back from this entry point starts the home screen rather than only finishing.
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void sharesDrawTheScreenIntoAnImageForTheChosenApp() throws Exception {
        // Installs a fake package with an activity that accepts image sends, so the screen has an
        // app to target with an image.
        install("com.whatsapp");
        ComponentName taker = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(taker);
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(taker, images);
        FirstbOverfl screen = openRandom();

        screen.findViewById(R.id.rsanctuaEnterin).performClick();
        // The started intent is a chooser; the real send intent travels inside it as
        // `EXTRA_INTENT`.
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(image)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, proving the content URI holds an
            // encoded JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        // The permission callback shares too: Instagram is not installed, so no app is named.
        screen.onRequestPermissionsResult(15, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getPackage());
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withNothingToTakeAnImageTheShareGoesOutAsText() throws Exception {
        FirstbOverfl screen = openRandom();
        // No installed app accepts images here, so this share button must fall back to a text
        // share that includes the reference.
        screen.findViewById(R.id.uprepareMatter).performClick();
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                ((TextView) screen.findViewById(R.id.gelishahAchish)).getText()));
    }

    @Test
    public void theAdFallbackChainEndsInTheServersWebBanner() throws Exception {
        // Serves the stub web files on port 8089; the banner URL built from the string resource
        // points at this server.
        AppServer.start(8089, Paths.get("stubs/server/www"));
        try {
            // Clears earlier log lines so only this test's analytics events are counted.
            ShadowLog.clear();
            FirstbOverfl screen = openRandom();
            WebView banner = screen.findViewById(R.id.hsyxeaKzebs);
            assertEquals(View.VISIBLE, banner.getVisibility());
            String address = shadowOf(banner).getLastLoadedUrl();
            assertEquals(app.getString(R.string.btreatedPeoples) + "a/bible.offline.banner.html", address);
            List<String> errors = new ArrayList<>();
            // Keeps only "Analytics" log messages that contain "Error", cut to their text before "
            // / Error" so the failure details do not matter.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
                if (item.msg.contains("Error")) {
                    errors.add(item.msg.replaceAll(" / Error.*", ""));
                }
            }
            // Two rounds of native and banner ad failures must happen, in this order, before the
            // web banner is shown.
            assertEquals(List.of("Event: Admob / Native", "Event: Admob / Banner",
                    "Event: Admob / Native", "Event: Admob / Banner"), errors);
            // The address the banner loaded must be served with HTTP 200 by the running server.
            HttpURLConnection page = (HttpURLConnection) new URL(address).openConnection();
            assertEquals(200, page.getResponseCode());
            page.disconnect();
        } finally {
            // Stops the server even when an assertion fails, so port 8089 is free for later tests.
            AppServer.stop();
        }
    }

    @Test
    public void afterAPurchaseTheAdAreaStaysEmpty() throws Exception {
        // `commit()` writes synchronously, so the purchase flag is in place before the screen is
        // built and checks it.
        app.getSharedPreferences("BiblePreferences", 0).edit().putBoolean("isPurchased", true).commit();
        WebView banner = openRandom().findViewById(R.id.hsyxeaKzebs);
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(shadowOf(banner).getLastLoadedUrl());
    }

    /**
     * Opens the screen in random mode, waits for start-up work, and then drops any activities
     * started during setup.
     */
    private FirstbOverfl openRandom() throws InterruptedException {
        Intent intent = new Intent(app, FirstbOverfl.class).putExtra("nwhetherItham", "Random");
        FirstbOverfl screen = Robolectric.buildActivity(FirstbOverfl.class, intent).setup().get();
        AppStart.settle();
        shadowOf(app).clearNextStartedActivities();
        return screen;
    }

    /**
     * Pops the oldest recorded started-activity intent, or null when none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Scans the chapter's rows for the one whose "numero" equals the verse and returns its
     * "texto"; it returns null when no row matches, and the try block closes the cursor.
     */
    private String seedText(int book, int chapter, int verse) {
        try (android.database.Cursor cursor = helper.BibleDatabase.getInstance(app).getVerses(book, chapter)) {
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow("numero")) == verse) {
                    return cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                }
            }
        }
        return null;
    }
}
