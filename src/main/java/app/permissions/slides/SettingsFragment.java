/*
 * Builds and runs the app's settings screen on top of the AndroidX preference library.
 * onCreatePreferences inflates the preference XML, hides entries according to app-level flags and
 * the SDK level, and attaches click handlers. After that, onSharedPreferenceChanged reacts to each
 * edited key: it starts permission requests through EasyPermissions, toggles the toolbar service
 * and night mode, and reschedules verse alarms. A TextToSpeech engine created during setup calls
 * back into onInit, which fills the language and voice lists. Two stores are in play:
 * prefsHelper.getPreferences holds app-level ints such as modType and toolbar_mode, and the
 * default SharedPreferences backs the preference widgets themselves.
 */
package app.permissions.slides;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import bible.offline.BibleApp;
import bible.offline.MainActivity;
import bible.offline.R;
import bible.offline.cursedacross.NumberYahwehs;
import bible.offline.cursedacross.PromiseDesert;
import bible.offline.activities.NotesActivity;
import bible.offline.activities.SubscriptionActivity;
import bible.offline.components.ToolbarService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import helper.AppHelper;
import helper.Analytics;
import modals.FontSizeModal;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The fragment is its own listener for four things: preference edits, the system time picker,
 * TextToSpeech initialisation and EasyPermissions results. Each callback therefore arrives here
 * and relies on the fields filled in by onAttach and onCreatePreferences.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {
    /**
     * This same identifier is passed as the fourth argument to every scheduleAlarm call in this
     * class, both for verse alarms (id 1) and for the remember alarm (id 3).
     */
    private static final String ALARM_MANAGER_INTENT = "meshelpartic.ClothEvery";
    /**
     * Key of the stored verse time, an "H:MM" string. showTimePicker and the daily-verses branch
     * split it on ":" into hour and minute, and it is also handed to scheduleAlarm for alarm id 1.
     */
    private static final String PREF_VERSE_TIME = "verTime";
    /**
     * Passed only when the remember switch is turned off, together with id 3 and the "never"
     * frequency.
     */
    private static final String PREF_REMEMBER_TIME = "rememberTime";
    /**
     * Same key as the literal "pref_audio_lang" used elsewhere in this class; loadVoices reads the
     * selected language through this constant.
     */
    private static final String AUDIO_LANGUAGE_PREF = "pref_audio_lang";
    /**
     * Engine package handed to the TextToSpeech constructor, so voices and languages come from
     * that engine rather than the device default.
     */
    private static final String TTS_ENGINE = "com.google.android.tts";

    private final AppHelper prefsHelper = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * Captured in onAttach. It is used to start activities and to check isFinishing before either
     * time dialog is shown.
     */
    private Activity activity;
    /**
     * Default SharedPreferences behind the preference widgets. It is assigned only in
     * onCreatePreferences, which is why onResume and onPause check it for null before registering
     * or unregistering the listener.
     */
    private SharedPreferences sharedPrefs;
    private ListPreference dailyVersesPref;
    private ListPreference audioLangPref;
    private ListPreference audioVoicesPref;
    private SwitchPreference locationPerm;
    private SwitchPreference statePerm;
    private SwitchPreference overlayPerm;
    private TextToSpeech textToSpeech;
    /**
     * Set when the font-size modal is opened, so that onStop and onDestroy close it only if it was
     * actually shown.
     */
    private boolean textSizeChanged;
    /**
     * Night-mode state read from the app-level store with default 1. The value 2 means night mode
     * is on; the toggle in onSharedPreferenceChanged flips it between 1 and 2.
     */
    private int modType;
    private String verTime;
    /**
     * Held as fields so onDestroy can dismiss whichever time dialog is still open.
     */
    private Dialog spinnerTimeDialog;
    private Preference dateFilterPref;
    /**
     * Becomes true once any intent in prefsHelper.autostartIntents resolves to an activity; it
     * decides whether the autostart switch is visible.
     */
    private boolean hasAutostart = false;
    private TimePickerDialog timePickerDialog;
    private SwitchPreference rememberPref;
    /**
     * Set in onAttach, with fallbacks in onCreate and onCreatePreferences, and cleared again in
     * onDetach.
     */
    private Context context;

    /**
     * Both bounds are inclusive: with lower 21 and upper 22, SDK 21 and SDK 22 return true and SDK
     * 23 returns false.
     */
    private static boolean isSdkBetween(int lower, int upper) {
        int SDK_INT = Build.VERSION.SDK_INT;
        return SDK_INT >= lower && SDK_INT <= upper;
    }

    /**
     * True only on API 21 and 22.
     */
    private static boolean isLollipopOnly() {
        return isSdkBetween(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * stop halts any utterance in progress and shutdown releases the engine binding. A null engine
     * is ignored, so this can be called from onPause, onDestroyView and onDestroy in any order.
     */
    private void stopSpeech(TextToSpeech textToSpeech) {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    /**
     * Keeps both the attaching context and the host activity for the callbacks and click handlers
     * further down.
     */
    @Override public void onAttach(Context context) { super.onAttach(context); this.context = context; activity = getActivity();}
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to getContext when onAttach did not leave a context behind.
        if (context == null) { context = getContext();}

    }
    /**
     * Runs once per fragment creation and does all of the wiring. Visibility is decided step by
     * step: the state switch is hidden first, then entries are hidden by the stored toolbar, state
     * and find flags and by the SDK level. At the end the whole permissions category is hidden if
     * every one of its four entries ended up invisible.
     */
    @Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setHasOptionsMenu(true);
        // The preferences must be inflated before any findPreference call below; otherwise every
        // lookup would return null.
        addPreferencesFromResource(R.xml.pref);
        // Last fallback, so context is non-null for the rest of the setup even if the fragment was
        // not attached through onAttach.
        if (context == null) { context = BibleApp.getAppContext();}
        if (getActivity() != null && getActivity().getWindow() != null)
            prefsHelper.applyWindowStyle(context, getActivity().getWindow());

        SharedPreferences settingsPrefs = prefsHelper.getPreferences(context);
        // Values from the app-level store decide which entries are shown. They are read separately
        // from sharedPrefs, which only backs the widget values.
        modType = settingsPrefs.getInt("modType", 1);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each default comes from a string resource parsed as an int, so those resources must hold
        // plain integers or parseInt throws.
        int storedFontSize = settingsPrefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));
        int settingsState = settingsPrefs.getInt("state", Integer.parseInt(context.getString(R.string.default_state)));
        int findSetting = settingsPrefs.getInt("find", Integer.parseInt(context.getString(R.string.default_find)));

        locationPerm = findPreference("pref_perm_location");
        statePerm = findPreference("pref_perm_state");
        overlayPerm = findPreference("pref_perm_overlay");
        dateFilterPref = findPreference("btnDateFilter");
        SwitchPreference autostartPerm = findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        audioVoicesPref = findPreference("pref_audio_voices");
        rememberPref = findPreference("pref_remember");

        // The scale factor is built as text: a stored fontSize of 3 gives "1.3f", which
        // Float.parseFloat reads as 1.3 because it accepts a trailing f.
        prefsHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat("1." + storedFontSize + "f"));

        // Hidden unconditionally here; only a later change to pref_caller can show it again.
        if (statePerm != null)
            statePerm.setVisible(false);

        SwitchPreference toolbar = findPreference("pref_toolbar");
        SwitchPreference caller = findPreference("pref_caller");
        SwitchPreference nightMode = findPreference("pref_night_mode");

        // The toolbar switch is hidden when the stored toolbar flag is 0 or when the helper
        // reports the toolbar as unavailable on this device.
        if (toolbar != null && (settingsPrefs.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar))) == 0 || prefsHelper.isToolbarUnavailable(context))) {
            toolbar.setVisible(false);
        }

        // A state value of 0 hides both the caller switch and the overlay switch that depends on
        // it.
        if (settingsState == 0) {
            if (caller != null) {
                caller.setVisible(false);
            }
            if (overlayPerm != null) {
                overlayPerm.setVisible(false);
            }
        }

        // The switch mirrors modType: only 2 checks it, and every other value leaves it unchecked.
        if (modType == 2) {
            if (nightMode != null) {
                nightMode.setChecked(true);
            }
        } else {
            if (nightMode != null) {
                nightMode.setChecked(false);
            }
        }

        // Below API 23 (M) there are no runtime permissions, so all four switches and their
        // category are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPerm != null) {
                locationPerm.setVisible(false);
            }
            if (statePerm != null) {
                statePerm.setVisible(false);
            }
            if (overlayPerm != null) {
                overlayPerm.setVisible(false);
            }
            if (autostartPerm != null) {
                autostartPerm.setVisible(false);
            }
            PreferenceCategory permissions = findPreference("pref_permissions");
            if (permissions != null)
                permissions.setVisible(false);
        } else {
            // On API 23 and above, the find flag decides whether the location switch is shown.
            if (findSetting == 0) {
                locationPerm.setVisible(false);
            }
        }

        // Stops at the first intent the package manager can resolve, so a single matching intent
        // is enough to show the autostart switch.
        for (Intent intent : prefsHelper.autostartIntents) {
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                hasAutostart = true;
                break;
            }
        }

        if (autostartPerm != null)
            autostartPerm.setVisible(hasAutostart);

        // Built with the application context so the engine is not tied to the activity.
        // Initialisation finishes asynchronously and then calls onInit, which loads the language
        // and voice lists.
        textToSpeech = new TextToSpeech(BibleApp.getAppContext(), this, TTS_ENGINE);
        analytics.logScreen(activity, "Settings");

        // The time button is wired only when the daily-verses list already has a value. It starts
        // hidden when verFreq, whose default is "day", equals "never".
        if (dateFilterPref != null && dailyVersesPref != null && dailyVersesPref.getValue() != null) {
            if (sharedPrefs.getString("verFreq", "day").equals("never"))
                dateFilterPref.setVisible(false);
            dateFilterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePicker();
                    // Returning false reports the click as not consumed, so the preference's
                    // default click handling still runs after the picker opens.
                    return false;
                }
            });
        }

        Preference subscribePref = findPreference("pref_subscribe");
        if (subscribePref != null) {
            // Logs the tap, then opens the subscription screen from the attached activity.
            subscribePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");
                    Intent intent = new Intent(activity, SubscriptionActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        Preference textSizePref = findPreference("pref_text_size");
        if (textSizePref != null) {
            textSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Shows the font-size modal and records that it was opened, so the lifecycle
                    // methods know to close it.
                    FontSizeModal.zconductFulfil.show(context, 1, 1, 1, 1, "", 7);
                    textSizeChanged = true;
                    return true;
                }
            });
        }

        // Hide the permissions category when none of its entries is visible
        if (statePerm != null && !statePerm.isVisible()
                && autostartPerm != null && !autostartPerm.isVisible()
                && locationPerm != null && !locationPerm.isVisible()
                && overlayPerm != null && !overlayPerm.isVisible()) {
            PreferenceCategory permission = findPreference("pref_permissions");
            if (permission != null)
                permission.setVisible(false);
        }
    }
    /**
     * Registration here is undone in onPause; keep the two paired so the listener is not left attached
     * to the preferences.
     */
    @Override public void onResume() { super.onResume(); if (sharedPrefs != null) sharedPrefs.registerOnSharedPreferenceChangeListener(this);}
    /**
     * Stops speech whenever the screen leaves the foreground, and stops listening to preference
     * edits until onResume registers again.
     */
    @Override public void onPause() { super.onPause(); stopSpeech(textToSpeech); if (sharedPrefs != null) sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);}
    /**
     * Closes the font-size modal when the screen is no longer visible, but only if this fragment
     * opened it.
     */
    @Override public void onStop() { super.onStop(); if (textSizeChanged) FontSizeModal.zconductFulfil.close();}
    /**
     * The engine is shut down before the view goes away.
     */
    @Override public void onDestroyView() { stopSpeech(textToSpeech); super.onDestroyView();}
    /**
     * Final cleanup. It shuts down speech, closes the font modal if it was opened, and dismisses
     * and cancels both time dialogs so neither one outlives the fragment's window.
     */
    @Override
    public void onDestroy() {
        stopSpeech(textToSpeech);
        if (textSizeChanged)
            FontSizeModal.zconductFulfil.close();
        if (spinnerTimeDialog != null) {
            spinnerTimeDialog.dismiss();
            spinnerTimeDialog.cancel();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }
        super.onDestroy();
    }
    /**
     * Shuts down the engine and drops the context. onAttach sets the context again if the fragment
     * is reattached.
     */
    @Override public void onDetach() {
        super.onDetach();
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        context = null;
    }

    /**
     * The status is not inspected. Languages are loaded first because loadLanguages can store the
     * default audio language, and loadVoices then filters voices by that stored language.
     */
    @Override
    public void onInit(int status) {
        loadLanguages();
        loadVoices();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // this is passed as the callback, so results come back through onPermissionsGranted and
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    /**
     * Each key is checked by its own independent if, so exactly one branch runs for any given key.
     * Two stores are involved: appPrefs is the app-level store for values such as modType,
     * toolbar_mode and chinesePermission, while prefs is the store whose key changed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        SharedPreferences appPrefs = prefsHelper.getPreferences(BibleApp.getAppContext());
        if (prefs != null) {

            if (key.equals("pref_perm_location")) {
                // Request codes 25 (location) and 35 (phone state) must match the cases in
                // onPermissionsGranted and onPermissionsDenied.
                if (prefs.getBoolean("pref_perm_location", true)) {
                    // A permission is requested only if it is missing. Turning a switch off does
                    // not revoke anything; it only shows a toast.
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        EasyPermissions.requestPermissions(
                                prefsHelper.buildPermissionRequest(
                                        context, SettingsFragment.this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                    }
                } else
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled)), Toast.LENGTH_LONG).show();
            }

            if (key.equals("pref_perm_state")) {
                if (prefs.getBoolean("pref_perm_state", true)) {
                    if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                        EasyPermissions.requestPermissions(
                                prefsHelper.buildPermissionRequest(
                                        context, SettingsFragment.this, 35, Manifest.permission.READ_PHONE_STATE));
                    }
                } else
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled)), Toast.LENGTH_LONG).show();
            }

            // Only the checked state triggers the overlay check. The outcome comes back through
            // onActivityResult, which can uncheck the switch again.
            if (key.equals("pref_perm_overlay")) {
                if (prefs.getBoolean("pref_perm_overlay", true))
                    prefsHelper.checkOverlayPermission(context, SettingsFragment.this);
            }

            // Runs on both check and uncheck. It launches the first resolvable autostart intent
            // and stores chinesePermission as 1 once that launch has happened.
            if (key.equals("pref_perm_autostart")) {
                for (Intent intent : prefsHelper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if (appPrefs != null)
                            appPrefs.edit().putInt("chinesePermission", 1).apply();
                        break;
                    }
                }
            }

            if (key.equals("pref_toolbar")) {
                // The on/off state comes from prefsHelper.isToolbarEnabled, not directly from
                // prefs. A disabled toolbar stops ToolbarService and stores toolbar_mode 2; an
                // enabled one stores mode 1 and starts the toolbar.
                boolean isChecked = prefsHelper.isToolbarEnabled(context);
                if (!isChecked) {
                    Intent serviceIntent = new Intent(context, ToolbarService.class);
                    context.stopService(serviceIntent);
                    if (appPrefs != null)
                        appPrefs.edit().putInt("toolbar_mode", 2).apply();
                } else {
                    if (appPrefs != null)
                        appPrefs.edit().putInt("toolbar_mode", 1).apply();
                    prefsHelper.startToolbar(context);
                }
                analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(isChecked));
            }

            // When on, the helper schedules the remember alarm. When off, an alarm with id 3 is
            // scheduled at "00:00" with the "never" frequency under PREF_REMEMBER_TIME.
            if (key.equals("pref_remember")) {
                if (rememberPref != null) {
                    if (prefs.getBoolean("pref_remember", true))
                        prefsHelper.scheduleRememberAlarm(context, false);
                    else
                        prefsHelper.scheduleAlarm("00:00", context, "never", ALARM_MANAGER_INTENT, 3, PREF_REMEMBER_TIME, true);
                }
            }

            // The state and overlay switches follow the caller switch: both are shown when it is
            // checked and both are hidden when it is unchecked.
            if (key.equals("pref_caller")) {
                boolean isChecked = prefs.getBoolean("pref_caller", true);
                if (statePerm != null)
                    statePerm.setVisible(isChecked);
                if (overlayPerm != null)
                    overlayPerm.setVisible(isChecked);
            }

            // The branch toggles based on the field modType, not on the switch's new value. 2
            // becomes 1 with MODE_NIGHT_NO, 1 becomes 2 with MODE_NIGHT_YES, and any other value,
            // for example 0, becomes 1 with MODE_NIGHT_NO.
            if (key.equals("pref_night_mode")) {
                analytics.logEvent(BibleApp.getAppContext(), "Preferences", "Action", "NightMode");
                if (modType == 2) {
                    modType = 1;
                    if (appPrefs != null)
                        appPrefs.edit().putInt("modType", modType).apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else {
                    if (modType == 1) {
                        modType = 2;
                        if (appPrefs != null)
                            appPrefs.edit().putInt("modType", modType).apply();
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    } else {
                        modType = 1;
                        if (appPrefs != null)
                            appPrefs.edit().putInt("modType", modType).apply();
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    }
                }
            }

            if (key.equals("pref_audio_voices")) {
                if (audioVoicesPref != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Writes the list's current value back under its own key through the
                            // store that reported the change.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("pref_audio_voices", audioVoicesPref.getValue());
                            editor.apply();
                        }
                    }
                }
            }

            // A new audio language rebuilds the voice list, so only voices whose locale starts
            // with the new language code are offered.
            if (key.equals("pref_audio_lang"))
                loadVoices();
            if (key.equals("pref_daily_verses")) {
                if (dailyVersesPref != null && dailyVersesPref.getValue() != null) {
                    // A stored "0:00" is replaced by the helper's default time. "08:30" splits
                    // into hour 8 and minute 30, and these are later rejoined without padding as
                    // "8:30".
                    verTime = prefs.getString(PREF_VERSE_TIME, prefsHelper.getDefaultVerseTime());
                    if (verTime.equals("0:00"))
                        verTime = prefsHelper.getDefaultVerseTime();
                    String[] verseTime = verTime.split(":");
                    int minute = Integer.parseInt(verseTime[1]);
                    int hour = Integer.parseInt(verseTime[0]);

                    String alarmFrequency = "";
                    // Maps list values to frequency names: "0" day, "1" week, "2" never, "-1"
                    // half, "0.5" 2days, "1.5" 2weeks. Any other value leaves alarmFrequency
                    // empty, and that empty string is still passed to scheduleAlarm below.
                    switch (dailyVersesPref.getValue()) {
                        case "0":
                            alarmFrequency = "day";
                            analytics.logEvent(context, "Alarm", "Set", alarmFrequency);
                            break;
                        case "1":
                            alarmFrequency = "week";
                            analytics.logEvent(context, "Alarm", "Set", alarmFrequency);
                            break;
                        case "2":
                            alarmFrequency = "never";
                            analytics.logEvent(context, "Alarm", "Set", alarmFrequency);
                            prefsHelper.scheduleAlarm(hour + ":" + minute, context, alarmFrequency, ALARM_MANAGER_INTENT, 1, PREF_VERSE_TIME, true);
                            break;
                        case "-1":
                            alarmFrequency = "half";
                            analytics.logEvent(context, "Alarm",  "Set",alarmFrequency);
                            break;
                        case "0.5":
                            alarmFrequency = "2days";
                            analytics.logEvent(context, "Alarm", "Set", alarmFrequency);
                            break;
                        case "1.5":
                            alarmFrequency = "2weeks";
                            analytics.logEvent(context, "Alarm", "Set", alarmFrequency);
                            break;
                    }

                    // The time button is shown for every frequency except "never", since there is
                    // no time to pick when no alarm runs.
                    if (dateFilterPref != null)
                        dateFilterPref.setVisible(!alarmFrequency.equals("never"));

                    // Reschedules alarm id 1 with the chosen frequency at the stored time, using
                    // the rejoined "H:M" string.
                    prefsHelper.scheduleAlarm(hour + ":" + minute, context, alarmFrequency, ALARM_MANAGER_INTENT, 1, PREF_VERSE_TIME, true);
                }
            }
        }
    }
    /**
     * Tests every locale the JVM knows against the engine and keeps only those that report exactly
     * LANG_AVAILABLE. Each kept entry is labelled with its display name with the first letter
     * upper-cased; "english (United States)" would become "English (United States)".
     */
    private void loadLanguages() {
        List<VoiceEntry> languages = new ArrayList<>();
        Locale[] availableLanguages = Locale.getAvailableLocales();

        for (Locale locale : availableLanguages) {
            try {
                // A MissingResourceException is caught per locale, so one locale that fails to
                // answer is skipped and the loop continues with the next.
                if (textToSpeech != null && textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                    String label = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                    languages.add(new VoiceEntry(String.valueOf(locale), label));
                }
            } catch (MissingResourceException ignored) {}
        }

        // Sorts alphabetically by label without regard to case, through VoiceEntry.byLabel.
        Collections.sort(languages, VoiceEntry.byLabel);

        int i = 0;
        CharSequence[] entries = new CharSequence[languages.size()];
        CharSequence[] entryValues = new CharSequence[languages.size()];

        // i and j always advance together, so entries and entryValues stay index-aligned, label to
        // locale code.
        for (int j = 0, size = languages.size(); j < size; j++) {
            entries[i] = languages.get(j).getLabel();
            entryValues[i] = languages.get(j).getLocaleCode();
            i++;
        }

        // The entries are replaced only when at least one language was found; otherwise the
        // preference keeps whatever entries it already had.
        if (languages.size() > 0) {
            audioLangPref.setEntries(entries);
            audioLangPref.setEntryValues(entryValues);
            audioLangPref.setEnabled(true);
        }

        // When no language was ever saved, the default resource value is stored. While the change
        // listener is registered, this also triggers the pref_audio_lang branch and so reloads the
        // voices.
        String audioLang = sharedPrefs.getString("pref_audio_lang", null);
        if (audioLang == null)
            audioLangPref.setValue(getString(R.string.default_audio_lang));
    }
    /**
     * Voice listing needs the API 21 Voice methods and a created engine; if either is missing, the
     * voices preference is hidden instead.
     */
    private void loadVoices() {
        if (textToSpeech != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<VoiceEntry> voices = new ArrayList<>();
            try {
                Set<Voice> ttsVoices = textToSpeech.getVoices();
                if (ttsVoices != null) {
                    for (Voice tmpVoice : ttsVoices) {
                        // The stored language is cut to its language part: "en_US" becomes "en",
                        // so voices with locales "en_US" and "en_GB" both match the startsWith
                        // test.
                        String audioLang = PreferenceManager.getDefaultSharedPreferences(context).getString(AUDIO_LANGUAGE_PREF, getString(R.string.default_audio_lang));

                        if (audioLang.contains("_"))
                            audioLang = audioLang.split("_")[0];

                        if (tmpVoice.getLocale().toString().startsWith(audioLang)) {
                            // In each entry the semicolon-joined description becomes the stored
                            // value (the localeCode field), and the voice name becomes the label
                            // that is reshaped below.
                            final String label = tmpVoice.getName() + ";" + tmpVoice.getLocale() + ";" + tmpVoice.getQuality() + ";" +
                                    tmpVoice.getLatency() + ";" + tmpVoice.isNetworkConnectionRequired() + ";" + tmpVoice.getFeatures();
                            voices.add(new VoiceEntry(label, tmpVoice.getName()));
                        }
                    }
                } else {
                    // A null voice set sends the user to the engine's install-data screen, and the
                    // voice list stays empty.
                    Intent installIntent = new Intent();
                    installIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                    startActivity(installIntent);
                }
            } catch (Exception e) {}
            Collections.sort(voices, VoiceEntry.byLabel);

            int i = 0;
            CharSequence[] oLabels = new CharSequence[voices.size()];
            CharSequence[] oValues = new CharSequence[voices.size()];

            // Reshapes raw voice names in three passes. "en-us-x-sfg#male_1-local" becomes "en_US
            // (" plus the display name of "male 1 local" plus ")". "en-us-x-sfg-local" becomes
            // "en_US (" plus the display name of "sfg local" plus ")". A plain "en-US" becomes "en
            // (" plus the display name of "US" plus ")".
            for (int j = 0, size = voices.size(); j < size; j++) {
                String label = voices.get(j).getLabel();
                if (label.contains("#")) {
                    String[] splitValues = label.split("#");
                    String alarmFrequency = splitValues[1].replace("_", " ");
                    alarmFrequency = alarmFrequency.replace("-", " ");
                    String[] lang = splitValues[0].split("-");
                    label = lang[0] + "_" + lang[1].toUpperCase() + " (" + prefsHelper.toDisplayName(alarmFrequency) + ")";
                }

                if (label.contains("-x-")) {
                    String[] splitValues = label.split("-x-");
                    String[] lang = splitValues[0].split("-");
                    String variant = splitValues[1].replace("-", " ");
                    label = lang[0] + "_" + lang[1].toUpperCase() + " (" + prefsHelper.toDisplayName(variant) + ")";
                }

                // Names that split on "-" into two or three parts are rewritten; names with any
                // other number of parts keep their current label.
                if (label.contains("-")) {
                    String[] userFriendlyVoice = label.split("-");
                    if (userFriendlyVoice.length == 2)
                        label = userFriendlyVoice[0] + " (" + prefsHelper.toDisplayName(userFriendlyVoice[1]) + ")";
                    else if (userFriendlyVoice.length == 3) {
                        label = userFriendlyVoice[0] + "_" + userFriendlyVoice[1] + " (" + prefsHelper.toDisplayName(userFriendlyVoice[2]) + ")";
                    }
                }

                oLabels[i] = label;
                oValues[i] = voices.get(j).getLocaleCode();
                i++;
            }

            // As with languages, the entries are only replaced and enabled when at least one voice
            // matched.
            if (voices.size() > 0) {
                audioVoicesPref.setEntries(oLabels);
                audioVoicesPref.setEntryValues(oValues);
                audioVoicesPref.setEnabled(true);
            }

        } else {
            audioVoicesPref.setVisible(false);
        }
    }
    /**
     * Opens a picker pre-filled with the stored verse time, with "0:00" replaced by the default.
     * The result is scheduled either by the spinner dialog's Set button or by onTimeSet.
     */
    private void showTimePicker() {
        int minute, hour;
        verTime = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_VERSE_TIME, prefsHelper.getDefaultVerseTime());

        if (verTime.equals("0:00"))
            verTime = prefsHelper.getDefaultVerseTime();

        String[] timeParts = verTime.split(":");
        minute = Integer.parseInt(timeParts[1]);
        hour = Integer.parseInt(timeParts[0]);

        // On API 21-23 a spinner-based dialog is used instead of the system time picker
        if (isLollipopOnly() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            String minuteStr;
            String hourStr;

            // Converts the hour to 12-hour form: 15 becomes 3 with PM and is then padded to "03".
            // Hours up to 12 keep AM.
            String amPM = "AM";
            if (hour > 12) {
                hour = hour - 12;
                amPM = "PM";
            }
            // The hour and minute strings are padded to two digits so they match the spinner items
            // exactly, which the getPosition lookups below depend on.
            if (hour < 10)
                hourStr = "0" + hour;
            else
                hourStr = String.valueOf(hour);

            if (minute < 10)
                minuteStr = "0" + minute;
            else
                minuteStr = String.valueOf(minute);

            // The hour items run "00" to "12", thirteen entries, and the minutes run "00" to "59".
            ArrayList<String> hourList = new ArrayList<>();
            for (int i = 0; i <= 12; i++) {
                String value = Integer.toString(i);
                if (i < 10) {
                    value = "0" + value;
                }
                hourList.add(value);
            }
            final ArrayAdapter<String> hAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, hourList);

            ArrayList<String> minuteList = new ArrayList<>();
            for (int i = 0; i <= 59; i++) {
                String value = Integer.toString(i);
                if (i < 10) {
                    value = "0" + value;
                }
                minuteList.add(value);
            }
            final ArrayAdapter<String> mAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, minuteList);

            ArrayList<String> amPMList = new ArrayList<>();
            amPMList.add("AM");
            amPMList.add("PM");
            final ArrayAdapter<String> ampmAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, amPMList);

            // The dialog is cancelable, so Back or a tap outside closes it without scheduling
            // anything.
            spinnerTimeDialog = new Dialog(context, R.style.TimePickerDialogStyle);
            spinnerTimeDialog.setCancelable(true);

            LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
            final Spinner hourSpinner = dialogView.findViewById(R.id.hour_spinner);
            hourSpinner.setAdapter(hAdapter);
            final Spinner minuteSpinner = dialogView.findViewById(R.id.minute_spinner);
            minuteSpinner.setAdapter(mAdapter);
            final Spinner ampmSpinner = dialogView.findViewById(R.id.ampm_spinner);
            ampmSpinner.setAdapter(ampmAdapter);

            hourSpinner.setSelection(hAdapter.getPosition(hourStr));
            minuteSpinner.setSelection(mAdapter.getPosition(minuteStr));
            ampmSpinner.setSelection(ampmAdapter.getPosition(amPM));

            Button cancel = dialogView.findViewById(R.id.button_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spinnerTimeDialog.dismiss();
                }
            });

            Button set = dialogView.findViewById(R.id.button_set);
            set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the "0" (day) and "1" (week) list values lead to scheduling. For any
                    // other frequency, Set simply closes the dialog.
                    int hour;

                    hour = Integer.parseInt(hourSpinner.getSelectedItem().toString());

                    // PM adds 12 below hour 12, so "03" PM gives 15 and "12" PM stays noon. The
                    // minute keeps its padding, which gives "15:05".
                    if (ampmSpinner.getSelectedItem().toString().equals("PM") && hour < 12)
                        hour = hour + 12;

                    if (dailyVersesPref != null && dailyVersesPref.getValue() != null) {
                        if (dailyVersesPref.getValue().equals("0")) {
                            prefsHelper.scheduleAlarm(
                                    hour + ":" + minuteSpinner.getSelectedItem().toString(), context, "day", ALARM_MANAGER_INTENT, 1, PREF_VERSE_TIME, true);
                        } else if (dailyVersesPref.getValue().equals("1")) {
                            prefsHelper.scheduleAlarm(
                                    hour + ":" + minuteSpinner.getSelectedItem().toString(), context, "week", ALARM_MANAGER_INTENT, 1, PREF_VERSE_TIME, true);
                        }
                    }
                    if (spinnerTimeDialog != null)
                        spinnerTimeDialog.dismiss();
                }
            });
            // Widened to full screen width after the content view is set; otherwise the dialog
            // would wrap the spinners.
            spinnerTimeDialog.setContentView(dialogView);
            if (spinnerTimeDialog.getWindow() != null)
                spinnerTimeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // Shown only while the activity is alive, since showing a dialog over a finishing
            // activity would fail.
            if (activity != null && !activity.isFinishing())
                spinnerTimeDialog.show();

        } else {
            // Theme 0 selects the default dialog theme. The clock is shown in 24-hour form, and
            // the chosen time is delivered to onTimeSet through this fragment as listener.
            timePickerDialog = new TimePickerDialog(getActivity(), 0, this,
                    hour, minute, true);
            if (activity != null && !activity.isFinishing()) {
                timePickerDialog.show();
            }
        }
    }

    /**
     * Uses the same value-to-frequency mapping as the daily-verses branch, and does nothing if the
     * list has no value.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
        if (dailyVersesPref != null && dailyVersesPref.getValue() != null) {

            String alarmFrequency = "";
            switch (dailyVersesPref.getValue()) {
                case "0":
                    alarmFrequency = "day";
                    analytics.logEvent(context, "Alarm", "Set", alarmFrequency);
                    break;
                case "1":
                    alarmFrequency = "week";
                    analytics.logEvent(context, "Alarm", "Set", alarmFrequency);
                    break;
                case "2":
                    alarmFrequency = "never";
                    analytics.logEvent(context, "Alarm", "Set", alarmFrequency);
                    break;
                case "-1":
                    alarmFrequency = "half";
                    analytics.logEvent(context, "Alarm",  "Set",alarmFrequency);
                    break;
                case "0.5":
                    alarmFrequency = "2days";
                    analytics.logEvent(context, "Alarm", "Set", alarmFrequency);
                    break;
                case "1.5":
                    alarmFrequency = "2weeks";
                    analytics.logEvent(context, "Alarm", "Set", alarmFrequency);
                    break;
            }

            // Hour and minute are joined without padding, so 7 and 5 give "7:5".
            prefsHelper.scheduleAlarm(
                    selectedHour + ":" + selectedMinute, context, alarmFrequency, ALARM_MANAGER_INTENT, 1,  PREF_VERSE_TIME, true);
        }
    }

    /**
     * Pairs a stored value, kept in the field named localeCode, with the text shown to the user.
     * Both list builders sort these entries through byLabel.
     */
    static class VoiceEntry implements Comparable<VoiceEntry> {
        private final String localeCode;
        private final String label;

        VoiceEntry(String localeCode, String label) {
            this.localeCode = localeCode;
            this.label = label;
        }
        public String getLabel() {
            return label;
        }
        public String getLocaleCode() {
            return localeCode;
        }
        public int compareTo(VoiceEntry other) {
            return 0;
        }
        /**
         * Both labels are upper-cased and then compared ignoring case, which amounts to
         * case-insensitive alphabetical order by label.
         */
        public static Comparator<VoiceEntry> byLabel = new Comparator<VoiceEntry>() {
            public int compare(VoiceEntry one, VoiceEntry two) {
                return (one.getLabel().toUpperCase().compareToIgnoreCase(two.getLabel().toUpperCase()));
            }
        };
    }
    /**
     * Logs the grant for request codes 35 and 25; any other code falls through without effect.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 35: {
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
            }
            case 25: {
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            }
        }
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // On denial the stored boolean and the visible switch are both reverted to unchecked, so
        // the UI matches the missing permission. The toast below is shown for every request code.
        switch (requestCode) {
            case 35: {
                analytics.logEvent(context, "Permission", "State", "Denied");
                sharedPrefs.edit().putBoolean("pref_perm_state", false).apply();
                statePerm.setChecked(false);
                break;
            }
            case 25: {
                analytics.logEvent(context, "Permission", "Location", "Denied");
                sharedPrefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPerm.setChecked(false);
                break;
            }
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
    }
    /**
     * Runs for any request code. On API 23 and above, if the app still cannot draw overlays, the
     * overlay switch is unchecked and the stored value is set to false.
     */
    @Override public void onActivityResult(int requestCode,int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                sharedPrefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPerm.setChecked(false);
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The settings item is hidden because this screen already is settings; store and video are
     * shown only when the helper enables the "str" and "vid" sections.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.ubysm_purpose, menu);

        MenuItem settings = menu.findItem(R.id.menu_settings);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        if (!prefsHelper.isSectionEnabled(context, "str"))
            store.setVisible(false);
        if (!prefsHelper.isSectionEnabled(context, "vid"))
            video.setVisible(false);
        settings.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item logs a click event and returns true. Favorites, notes, the third list
        // screen and home each start their activity from the attached activity.
        if(item.getItemId() == R.id.menu_fav) {
            analytics.logEvent(context, "Conf menu", "Click", "Favorites");
            Intent intent = new Intent(activity, NumberYahwehs.class);
            activity.startActivity(intent);
            return true;
        }
        if(item.getItemId() == R.id.menu_notes) {
            analytics.logEvent(context, "Conf menu", "Click", "Notes");
            Intent intent = new Intent(activity, NotesActivity.class);
            activity.startActivity(intent);
            return true;
        }
        if(item.getItemId() == R.id.menu_high) {
            analytics.logEvent(context, "Conf menu", "Click", "High");
            Intent intent = new Intent(activity, PromiseDesert.class);
            activity.startActivity(intent);
            return true;
        }
        if(item.getItemId() == R.id.menu_feedback) {
            analytics.logEvent(context, "Conf menu", "Click", "Feedback");
            // Builds an ACTION_SEND email of type message/rfc822 whose subject carries the package
            // name, and lets the user pick the app through a chooser.
            Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
            feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.feedback_email)});
            feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject) + ": " + context.getPackageName());
            feedbackIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(feedbackIntent, getResources().getString(R.string.feedback_chooser_title)));
            return true;
        }
        if(item.getItemId() == R.id.menu_store) {
            analytics.logEvent(context, "Conf menu", "Click", "Store");
            prefsHelper.openSection(context, "str");
            return true;
        }
        if(item.getItemId() == R.id.menu_video) {
            analytics.logEvent(context, "Conf menu", "Click", "Video");
            prefsHelper.openSection(context, "vid");
            return true;
        }
        if(item.getItemId() == R.id.menu_ads) {
            analytics.logEvent(context, "Conf menu", "Click", "Remove ads");
            // The subscription screen opens only when both subscription resource strings are
            // non-empty; either way the click is reported as handled.
            if (!context.getResources().getString(R.string.subscription_key).equals("") &&
                    !context.getResources().getString(R.string.subscription_id).equals("")) {
                Intent intent = new Intent(activity, SubscriptionActivity.class);
                activity.startActivity(intent);
            }
            return true;
        }
        if (item.getItemId() == R.id.menu_home) {
            analytics.logEvent(context, "Conf menu", "Click", "Home");
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            return true;
        }
        // The toolbar Up arrow acts as Back. Unlike the other branches it does not return true, so
        // the call falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
