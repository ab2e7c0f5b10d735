/*
 * Robolectric tests of AppHelper: alarm scheduling for each frequency and for "never", splitting
 * of a '|'-separated stored record, the colour code, name and value mapping, and the share text
 * for each target. assertAlarm checks an alarm's action and interval, and that its trigger time
 * lies on the h:m grid within one interval of now. alarms reads the shadow AlarmManager's list.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import bible.offline.R;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    /**
     * Milliseconds in an hour. The intervals below are multiples of it, e.g. a week is 168 * HOUR
     * = 604,800,000 ms.
     */
    private static final long HOUR = 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHelper helper = AppHelper.INSTANCE;

    // The alarm for the receiver's action repeats every interval from the time of day h:m, and
    // fires next within one interval from now.
    public static void assertAlarm(ScheduledAlarm alarm, String action, int h, int m, long interval) {
        assertEquals(action, shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals(interval, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, h);
        at.set(Calendar.MINUTE, m);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Example: a 24-hour alarm for 7:30, checked at 8:00, must trigger at tomorrow's 7:30, so
        // ahead is 23.5 h and passes.
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= interval);
        // The trigger must differ from today's h:m by a whole number of intervals. With 12 h and
        // 7:30, both 19:30 today and 7:30 tomorrow pass, and 8:00 fails.
        assertEquals(0, (alarm.triggerAtTime - at.getTimeInMillis()) % interval);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void scheduleAlarmRepeatsPerFrequencyAndNeverCancels() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        String[] frequencies = {"half", "day", "2days", "week", "2weeks"};
        long[] intervals = {12 * HOUR, 24 * HOUR, 48 * HOUR, 168 * HOUR, 336 * HOUR};
        for (int i = 0; i < frequencies.length; i++) {
            helper.scheduleAlarm("7:30", app, frequencies[i], "meshelpartic.ClothEvery", 1, "verTime", true);
            // The count staying at 1 shows that each call with request code 1 replaces the earlier
            // alarm instead of adding one.
            assertEquals(1, alarms().size());
            assertAlarm(alarms().get(0), "1", 7, 30, intervals[i]);
            // verFreq in the default preferences follows the last frequency given, and verTime
            // holds the time.
            assertEquals(frequencies[i], defaults.getString("verFreq", null));
        }
        assertEquals("7:30", defaults.getString("verTime", null));

        // Request code 3 with rememberTime sets isRemember in AppHelper's own preferences: 1 for
        // "day" and 0 for "never". The getInt defaults are the opposite values, so a missing key
        // fails.
        helper.scheduleAlarm("20:00", app, "day", "meshelpartic.ClothEvery", 3, "rememberTime", true);
        assertEquals(1, helper.getPreferences(app).getInt("isRemember", 0));
        helper.scheduleAlarm("00:00", app, "never", "meshelpartic.ClothEvery", 3, "rememberTime", true);
        assertEquals(0, helper.getPreferences(app).getInt("isRemember", 1));
        // A "never" for code 3 leaves the code 1 frequency "2weeks" as it was.
        assertEquals("2weeks", defaults.getString("verFreq", null));
        // Once both request codes have been given "never", nothing is left scheduled.
        helper.scheduleAlarm("7:30", app, "never", "meshelpartic.ClothEvery", 1, "verTime", true);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void storedRecordReadsBackAsItsFields() {
        // A key that was never written reads back as an empty list.
        assertTrue(helper.readList(app, "rememberVerse").isEmpty());
        helper.getPreferences(app).edit().putString("rememberVerse", "21| |43|John|1|3|Jhn|0").commit();
        // Fields are split on '|', and a lone space stays a field of its own.
        assertEquals(Arrays.asList("21", " ", "43", "John", "1", "3", "Jhn", "0"), helper.readList(app, "rememberVerse"));
        helper.getPreferences(app).edit().putString("dailyVerse", "21|text|43|John|16|3||").commit();
        // Seven separators give 8 fields even though the last two are empty, so trailing empty
        // parts are kept.
        assertEquals(8, helper.readList(app, "dailyVerse").size());
    }

    @Test
    public void markColoursMapCodeNameAndValue() {
        // Codes 1 to 10 must round-trip through getColorName and getColorCode, and each name must
        // be a colour resource whose value getColorValue returns.
        for (int code = 1; code <= 10; code++) {
            String name = helper.getColorName(code);
            assertEquals(code, helper.getColorCode(name));
            int id = app.getResources().getIdentifier(name, "color", app.getPackageName());
            assertEquals(ContextCompat.getColor(app, id), helper.getColorValue(app, name));
        }
        // Outside that range, an unknown name gives code 0 and code 0 gives a null name. A null
        // name falls back to the kwithheDisgrac colour.
        assertEquals(0, helper.getColorCode("unknown"));
        assertNull(helper.getColorName(0));
        assertEquals(ContextCompat.getColor(app, R.color.kwithheDisgrac), helper.getColorValue(app, helper.getColorName(0)));
    }

    @Test
    public void shareTextCarriesTheStoreLinkButForFacebook() {
        String link = "https://play.google.com/store/apps/details?id=bible.offline";
        // The Facebook text is the quoted verse followed by its reference, with no store link. The
        // other targets must contain both and end with the link.
        String facebook = helper.buildShareText(app, "FB", "John", "3", "16", "Sample verse text");
        assertEquals("\"Sample verse text\" John 3:16", facebook);
        for (String target : new String[]{"WA", "Other"}) {
            String text = helper.buildShareText(app, target, "John", "3", "16", "Sample verse text");
            assertTrue(text.contains("John 3:16") && text.contains("Sample verse text") && text.endsWith(link));
        }
        assertFalse(facebook.contains(link));
    }
}
