/*
 * Robolectric tests that call NotificationReceiver with actions "1", "2" and "3" and send boot and
 * package-replaced broadcasts, then read what landed in the shadow NotificationManager and
 * AlarmManager. Every test stores isUpgraded in the BiblePreferences file first. alarmActions
 * reduces the scheduled alarms to the set of their intents' actions, so the checks ignore trigger
 * times. The daily test then opens MainActivity and compares its daily menu intent with the
 * notification's. The reminder test builds the reading activity from the notification's own intent
 * and searches its views for the chapter title.
 */
package bible.offline.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.HashSet;
import java.util.Set;

import bible.offline.AppStart;
import bible.offline.MainActivity;
import bible.offline.R;
import bible.offline.cursedacross.CoverinImpute;
import bible.offline.cursedacross.FirstbOverfl;
import helper.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE. Every write below uses commit, so each value is stored before the
     * receiver or activity runs.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void registered() {
        // The push registration is done, so no receiver sends one.
        prefs.edit().putString("registration_id", "token").putInt("appVersion", AppHelper.INSTANCE.getVersionCode(app)).commit();
    }

    /**
     * Collects the action of each scheduled alarm's saved intent. Being a set, two alarms with one
     * action count once and order does not matter.
     */
    private Set<String> alarmActions() {
        Set<String> actions = new HashSet<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        return actions;
    }

    @Test
    public void dailyAlarmPostsARandomVerseThatHomeMenuDailyOpens() throws Exception {
        prefs.edit().putBoolean("isUpgraded", true).commit();
        // Per the assertions below, action "1" posts notification 3010 and leaves the "1" alarm as
        // the only one scheduled.
        new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class).setAction("1"));

        Notification daily = shadowOf(notifications).getNotification(3010);
        Intent opens = shadowOf(daily.contentIntent).getSavedIntent();
        String text = opens.getStringExtra("v_text");
        // The verse text carried in the tap intent must appear in the notification body, which
        // ties the shown text to what FirstbOverfl receives.
        assertTrue(daily.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(text));
        assertEquals(FirstbOverfl.class.getName(), opens.getComponent().getClassName());
        assertEquals(Set.of("1"), alarmActions());

        // numRun is stored before the activity is built, so its start-up reads 3.
        prefs.edit().putInt("numRun", 3).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_daily));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstbOverfl.class.getName(), shown.getComponent().getClassName());
        // The menu's daily item must open the same verse the notification did. The defaults differ
        // (0 against -1), so a chapter or verse extra missing on either side fails.
        assertEquals(text, shown.getStringExtra("v_text"));
        assertEquals(opens.getIntExtra("c_number", 0), shown.getIntExtra("c_number", -1));
        assertEquals(opens.getIntExtra("v_number", 0), shown.getIntExtra("v_number", -1));
    }

    @Test
    public void action2SetsTheAlarmsAgain() {
        // isRemember 1 makes action "2" schedule the reminder alarm "3" as well as the daily "1".
        prefs.edit().putBoolean("isUpgraded", true).putInt("isRemember", 1).commit();
        new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class).setAction("2"));
        assertEquals(Set.of("1", "3"), alarmActions());
    }

    @Test
    public void rememberAlarmOpensTheReadingScreenAtTheLastChapter() throws Exception {
        // Book 43 with lastJohn "3" must read as "John 3" in both the notification text and the
        // reading screen.
        prefs.edit().putBoolean("isUpgraded", true).putInt("lastBook", 43).putString("lastJohn", "3").commit();
        new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class).setAction("3"));

        Notification remember = shadowOf(notifications).getNotification(102);
        assertTrue(remember.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("John 3"));
        Intent opens = shadowOf(remember.contentIntent).getSavedIntent();
        assertEquals(CoverinImpute.class.getName(), opens.getComponent().getClassName());
        // Built from the very intent the notification holds, so the tap path is what gets checked,
        // not a hand-made intent.
        Activity reading = Robolectric.buildActivity(CoverinImpute.class, opens).setup().get();
        AppStart.settle();
        assertEquals(43, opens.getIntExtra("Book", 0));
        assertEquals(3, opens.getIntExtra("Chap", 0));
        // Depth-first search of the decor view for a TextView whose text equals "John 3" exactly.
        assertTrue(shows(reading.getWindow().getDecorView(), "John 3"));
    }

    @Test
    public void bootAndUpdateSetTheAlarmsAgainWhileNotificationsAreOn() throws Exception {
        prefs.edit().putBoolean("isUpgraded", true).putInt("isRemember", 1).commit();
        // With notifications disabled, the boot broadcast must leave no alarms, so the
        // rescheduling depends on notifications being on.
        shadowOf(notifications).setNotificationsEnabled(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppStart.settle();
        assertEquals(Set.of(), alarmActions());

        shadowOf(notifications).setNotificationsEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppStart.settle();
        assertEquals(Set.of("1", "3"), alarmActions());

        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();
        // The alarms were cancelled just before, so the set seen next comes from this broadcast
        // alone.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        AppStart.settle();
        assertEquals(Set.of("1", "3"), alarmActions());
    }

    /**
     * Checks the view itself before its children and returns on the first match. A non-TextView
     * leaf, or a group with no match, gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
