/*
 * Robolectric tests of what the settings screen changes outside itself: alarms, started and
 * stopped services and activities, permission requests, theme colours and the speech lists. open
 * builds SettingsActivity from an intent, adds it to live so that @After destroys it, and returns
 * the fragment held in android.R.id.content. choose opens a ListPreference's dialog and clicks one
 * row. Two tests reach settings the way a user would, from the home menu or from the system's
 * notification settings entry. They then pass the activity that was started to open.
 */
package app.permissions.slides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static helper.AppHelperTest.assertAlarm;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import bible.offline.AppStart;
import bible.offline.MainActivity;
import bible.offline.R;
import bible.offline.activities.SubscriptionActivity;
import bible.offline.components.ToolbarService;
import bible.offline.core.SettingsActivity;
import helper.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86 400 000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsActivity screen;
    private ActivityController<SettingsActivity> controller;
    // setDefaultNightMode recreates every live AppCompat screen, those of the class's earlier tests too.
    private final List<ActivityController<?>> live = new ArrayList<>();

    @After
    public void destroyScreens() {
        // Ending each test's screens here keeps a later test's night-mode switch from recreating
        // them.
        for (ActivityController<?> screen : live)
            screen.pause().stop().destroy();
    }

    private SettingsFragment open(Intent intent) throws InterruptedException {
        // setup takes the screen through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        live.add(controller);
        screen = controller.get();
        AppStart.settle();
        // Looked up by container id; the result is null if the screen placed no fragment there.
        return (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private List<ScheduledAlarm> alarms() {
        // Read again on each call, so a check made after a change sees the current schedule.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private void choose(ListPreference list, int item) throws InterruptedException {
        list.performClick();
        AppStart.settle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Uses item as the row's child index, position and id. This holds while the list shows its
        // rows in order from the top.
        items.performItemClick(items.getChildAt(item), item, item);
        AppStart.settle();
    }

    @Test
    public void frequencyAndTimeSetTheDailyAlarmAndNeverCancelsIt() throws Exception {
        // A later run, with the push registration done (no request leaves the test).
        app.getSharedPreferences("BiblePreferences", 0).edit().putInt("numRun", 3).putString("registration_id", "token")
                .putInt("appVersion", AppHelper.INSTANCE.getVersionCode(app)).commit();
        // The home screen is built first, so that settings is opened from its menu.
        ActivityController<MainActivity> homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
        live.add(homeScreen);
        MainActivity home = homeScreen.get();
        AppStart.settle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The loop above drained what the home screen started at launch, so the next started
        // activity read below is the settings screen.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        SettingsFragment settings = open(shadowOf(app).getNextStartedActivity());
        ListPreference daily = settings.findPreference("pref_daily_verses");

        // Item 1 leaves exactly one alarm, checked with "1", 8:00 and an interval of 7 × DAY = 604
        // 800 000 ms.
        choose(daily, 1);
        assertEquals(1, alarms().size());
        assertAlarm(alarms().get(0), "1", 8, 0, 7 * DAY);

        settings.findPreference("btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime only moves the picker; the positive button is what hands 18:45 to the
        // settings code.
        picker.updateTime(18, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertAlarm(alarms().get(0), "1", 18, 45, 7 * DAY);

        // API 21-23 pick the time with spinners, where 12 PM is noon.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT reads as M only while the click builds the dialog; finally restores it even if
        // the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            settings.findPreference("btnDateFilter").performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Only the hour and am/pm spinners are changed, so the minute of 45 carries over from the
        // earlier pick.
        Dialog spinners = ShadowDialog.getLatestDialog();
        ((Spinner) spinners.findViewById(R.id.hour_spinner)).setSelection(12);
        ((Spinner) spinners.findViewById(R.id.ampm_spinner)).setSelection(1);
        spinners.findViewById(R.id.button_set).performClick();
        assertAlarm(alarms().get(0), "1", 12, 45, 7 * DAY);

        // Item 2 removes the alarm and also hides the time entry.
        choose(daily, 2);
        assertTrue(alarms().isEmpty());
        assertFalse(settings.findPreference("btnDateFilter").isVisible());
    }

    @Test
    public void rememberSwitchFromNotificationSettingsSetsAndCancelsTheRememberAlarm() throws Exception {
        Intent system = new Intent(Intent.ACTION_MAIN)
                .addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES).setPackage(app.getPackageName());
        // The activity that the manifest declares for that intent is found by name and built with
        // it, as the system would do.
        String entry = app.getPackageManager().resolveActivity(system, 0).activityInfo.name;
        live.add(Robolectric.buildActivity(Class.forName(entry).asSubclass(Activity.class), system).setup());
        // That entry screen hands on to settings, which is read as the next started activity.
        SettingsFragment settings = open(shadowOf(app).getNextStartedActivity());

        settings.findPreference("pref_remember").performClick();
        assertEquals(1, alarms().size());
        // Switching on leaves one alarm, checked with "3", 20:00 and an interval of one DAY.
        assertAlarm(alarms().get(0), "3", 20, 0, DAY);
        settings.findPreference("pref_remember").performClick();
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void toolbarSwitchStartsAndStopsTheToolbarAndNightModeSwitchesTheTheme() throws Exception {
        SettingsFragment settings = open(new Intent(app, SettingsActivity.class));
        settings.findPreference("pref_toolbar").performClick();
        // The shadow records service starts and stops; the class name shows that ToolbarService
        // was the one started, and later stopped.
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        settings.findPreference("pref_toolbar").performClick();
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Night mode is process-wide and outlives this test, so the current value is saved and
        // restored at the end.
        int mode = AppCompatDelegate.getDefaultNightMode();
        assertShades(false);
        settings.findPreference("pref_night_mode").performClick();
        AppStart.settle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The switch also stores modType 2; the default of 1 given to getInt cannot make this
        // check pass on its own.
        assertEquals(2, app.getSharedPreferences("BiblePreferences", 0).getInt("modType", 1));
        // The mode change recreated the screen, so assertShades reads the controller's current
        // activity.
        assertShades(true);
        ((SettingsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("pref_night_mode").performClick();
        AppStart.settle();
        assertShades(false);
        // Restores the saved mode; left at night, it would recreate and darken the screens of
        // later tests.
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    // The recreated screen's background and a setting's title: dark on light by day, light on dark by night.
    private void assertShades(boolean night) {
        // controller.get() returns the recreated instance, not the one stored in screen before the
        // change.
        screen = controller.get();
        int background = ((ColorDrawable) screen.getWindow().getDecorView().getBackground()).getColor();
        RecyclerView list = screen.findViewById(androidx.preference.R.id.recycler_view);
        // Child 1 is the second row of the preference list, and its title colour is the one
        // compared.
        TextView title = list.getChildAt(1).findViewById(android.R.id.title);
        // For example, a black background has luminance 0, below 0.5, which means night; white
        // title text has luminance 1, above 0.5.
        assertEquals(night, Color.luminance(background) < 0.5f);
        assertEquals(night, Color.luminance(title.getCurrentTextColor()) > 0.5f);
    }

    @Test
    public void speechListsFillFromTheEngine() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // A French voice sits beside the US one, and the check below expects only one voice entry,
        // so the French voice must not be listed.
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg#male_1-local", Locale.US, 400, 200, false, null));
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-abc-local", Locale.FRANCE, 400, 200, false, null));
        SettingsFragment settings = open(new Intent(app, SettingsActivity.class));
        // Fires the engine's init callback with SUCCESS, after which the language and voice lists
        // are expected to be filled.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        ListPreference languages = settings.findPreference("pref_audio_lang");
        ListPreference voices = settings.findPreference("pref_audio_voices");
        assertTrue(languages.isEnabled() && voices.isEnabled());
        assertEquals("English", languages.getEntries()[0].toString());
        assertEquals(1, voices.getEntries().length);
        // The entry combines the voice's locale with the part of its name after '#': for example,
        // en-us-x-sfg#male_1-local becomes en_US (Male 1 Local).
        assertEquals("en_US (Male 1 Local)", voices.getEntries()[0].toString());
    }

    @Test
    public void entriesRequestPermissionsAndOpenTheirScreens() throws Exception {
        // find is stored as 1 before the screen opens; the location entry is then expected to ask
        // for coarse location.
        app.getSharedPreferences("BiblePreferences", 0).edit().putInt("find", 1).commit();
        SettingsFragment settings = open(new Intent(app, SettingsActivity.class));
        settings.findPreference("pref_perm_location").performClick();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        settings.findPreference("pref_subscribe").performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settings.findPreference("pref_text_size").performClick();
        // The text-size entry opens a dialog that holds the font seek bar.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.part_font_seek));
    }
}
