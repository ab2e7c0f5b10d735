/*
 * Gathers the app's shared operations in one enum instance: preference reads and writes in the
 * "BiblePreferences" file, starting screens through intents with extras, building share texts and
 * verse pictures, mark colours, repeating alarms, tracked rate dialogs and the device facts push
 * registration sends. Its mutable state is the random source and the list of open dialogs, which
 * show() adds to and dismissal or cleanUp empties. Alarm times, the verse frequency and the
 * toolbar switch live in the default preferences, while the other flags live in the named file, so
 * each key must be read from the file its writer uses.
 */
package helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import bible.offline.AppState;
import bible.offline.MainActivity;
import bible.offline.R;
import bible.offline.activities.LaunchActivity;
import bible.offline.activities.WebActivity;
import bible.offline.components.ToolbarService;
import bible.offline.cursedacross.CoverinImpute;
import bible.offline.cursedacross.FirstbOverfl;
import bible.offline.push.PushMessagingService;
import bible.offline.receiver.NotificationReceiver;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The app's shared operations: preferences, screens, sharing, marks, alarms, dialogs and the
 * device facts the push registration sends.
 */
public enum AppHelper {
    /**
     * As an enum constant, INSTANCE is created once per process, so the dialog list below is
     * shared by every caller.
     */
    INSTANCE;

    /**
     * Name of the private file each getPreferences call opens; BaseActivity's prefs point to the
     * same file.
     */
    private static final String PREFERENCES = "BiblePreferences";
    /**
     * Compared with the running package name in isInvalidInstall.
     */
    private static final String APP_PACKAGE = "bible.offline";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Reminder time used when "rememberTime" was never stored, in the "H:M" form scheduleAlarm
     * parses.
     */
    private static final String DEFAULT_REMEMBER_TIME = "20:00";
    private static final String ALARM_ACTION = "meshelpartic.ClothEvery";
    /**
     * One hour in milliseconds, the unit scheduleAlarm multiplies into its repeat intervals; for
     * example, 12 * HOUR is 43,200,000 ms.
     */
    private static final long HOUR = 60L * 60L * 1000L;

    // Mark colours: code n is COLOR_NAMES[n - 1], each an R.color name.
    private static final String[] COLOR_NAMES = {
            "wpatientQxp", "sgrzwSapph", "qsafelPlanks", "ojehoiQuarry", "ifortiEitd",
            "nxayiPebfx", "vlacksDonke", "tmarrieBread", "bcbywnFollowe", "potherFallen"
    };

    // Backgrounds of the verse picture, chosen by index.
    private static final int[] BACKGROUNDS = {
            R.drawable.verse_bg_0, R.drawable.verse_bg_1, R.drawable.verse_bg_2,
            R.drawable.verse_bg_3, R.drawable.verse_bg_4, R.drawable.verse_bg_5,
            R.drawable.verse_bg_6
    };

    // Vendor screens where the user lets the app start on its own.
    public final List<Intent> autostartIntents = Arrays.asList(
            new Intent().setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new Intent().setClassName("com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.AutobootManageActivity"),
            new Intent().setClassName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new Intent().setClassName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new Intent().setClassName("com.oppo.safe",
                    "com.oppo.safe.permission.startup.StartupAppListActivity"),
            new Intent().setClassName("com.iqoo.secure",
                    "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            new Intent().setClassName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new Intent().setClassName("com.asus.mobilemanager",
                    "com.asus.mobilemanager.entry.FunctionActivity"));

    /**
     * Shared by every call of getRandomBackgroundId, which draws an index below BACKGROUNDS.length
     * from it.
     */
    private final Random random = new Random();
    /**
     * Dialogs opened through show() that are still open; each leaves the list when it is dismissed
     * or when cleanUp removes it, and cleanUp matches the owner activity to choose which ones to
     * close.
     */
    private final List<Dialog> dialogs = new ArrayList<>();

    /* Preferences */

    public SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app; Android caches the instance per file name, so
        // repeated calls return the same object.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Reads a "|"-joined list; an absent or empty value gives an empty list rather than a list
     * with one empty element.
     */
    public ArrayList<String> readList(Context context, String key) {
        String value = getPreferences(context).getString(key, "");
        if (value == null || value.isEmpty())
            return new ArrayList<>();
        // Pattern.quote makes "|" a literal, since unquoted it is regex alternation and would
        // split between every character; limit -1 keeps trailing empty items, so "a||b|" gives [a,
        // "", b, ""].
        return new ArrayList<>(Arrays.asList(value.split(Pattern.quote("|"), -1)));
    }

    public String getLastChapter(Context context, String bookName) {
        // Keyed by "last" plus the book name, for example "lastGenesis"; null when no chapter was
        // stored for that book.
        return getPreferences(context).getString("last" + bookName, null);
    }

    public boolean isMainFlagSet(Context context) {
        return getPreferences(context).getBoolean("mainFlag", false);
    }

    public void setMainFlag(Context context, boolean set) {
        getPreferences(context).edit().putBoolean("mainFlag", set).apply();
    }

    public void setAppRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("appRunning", running).apply();
    }

    public String getDefaultVerseTime() {
        // Uses the same "H:M" form scheduleAlarm parses; scheduleNotifications also falls back to
        // it when the stored verse time is "0:00".
        return "8:00";
    }

    // Capitalises each word: "male 1 local" gives "Male 1 Local".
    public String toDisplayName(String text) {
        StringBuilder name = new StringBuilder();
        // Trimming and splitting on runs of whitespace collapses the spaces, so "  a   b " gives
        // "A B"; an all-blank text splits into one empty word, which is skipped, so the result is
        // empty.
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty())
                continue;
            if (name.length() > 0)
                name.append(' ');
            // The letters after the first are lowered, so "GENESIS" becomes "Genesis"; Locale.ROOT
            // keeps the result the same whatever the device language.
            name.append(word.substring(0, 1).toUpperCase(Locale.ROOT))
                    .append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return name.toString();
    }

    /* Window and text */

    public void applyWindowStyle(Context context, Window window) {
        // Bar colours can be set only from API 21 on; older devices keep the theme's bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ContextCompat.getColor(context, R.color.bar_dark);
            // Without this flag the window does not draw the bar backgrounds, and the two colours
            // set next have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }
    }

    public void applyFontScale(Context context, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // scaledDensity drives sp sizes, so it is recomputed from the new scale: scale 1.3 on a
        // density-2 screen gives 2.6 pixels per sp.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        resources.updateConfiguration(configuration, metrics);
    }

    public int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 8 dp at density 2.625 is exactly 21 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        // Also rounds, so 20 px at density 2.625 gives 8 dp, not 7.62.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    // In px.
    public int getAdMargin(Context context) {
        return dpToPx(context, 8);
    }

    // The base size for texts up to 120 characters, smaller for longer ones (never below half).
    public float getAutoTextSize(int baseSp, String text) {
        int length = text.length();
        if (length <= 120)
            return baseSp;
        // The size falls with the square root of the length: at base 20 sp, 270 characters give 20
        // * sqrt(120/270) ≈ 13.3 sp, and 480 characters give 20 * 0.5 = 10 sp, which is exactly
        // the half floor.
        return Math.max(baseSp * (float) Math.sqrt(120f / length), baseSp / 2f);
    }

    public void showMessage(Context context, View root, String message, String duration, int kind) {
        // Only the exact text "LONG" selects the long duration; anything else, null included, is
        // short.
        boolean isLong = "LONG".equals(duration);
        // With no root view there is nothing to anchor a Snackbar to, so a Toast shows instead.
        if (root == null) {
            Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            return;
        }
        Snackbar.make(root, message, isLong ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    public void animateBackground(Context context, final View row, int from, final int to, int ms, int daily) {
        if (row == null)
            return;
        // The row shows the start colour at once, before the animator's first update arrives.
        row.setBackgroundColor(from);
        // ArgbEvaluator blends each channel, alpha included, so from and to must be colour ints,
        // not resource ids.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(ms);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                row.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so the row always settles on the exact
                // target colour.
                row.setBackgroundColor(to);
            }
        });
        animator.start();
    }

    public void animateList(ListView listView, int ms) {
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        // The list fades in from fully transparent over ms milliseconds; the animation changes
        // only how the list is drawn, not its own alpha.
        fade.setDuration(ms);
        listView.startAnimation(fade);
    }

    public void scrollToTop(AbsListView list, int ms) {
        // Scrolls to the first item with no top offset, taking about ms milliseconds.
        list.smoothScrollToPositionFromTop(0, 0, ms);
    }

    // The row shown for a list position (headers included), or null when it is off screen.
    public View getViewByPosition(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        // With first visible position 5 and 4 children, positions 5 to 8 are found (8 maps to
        // child 3), while 4 and 9 give null.
        if (position < first || position >= first + listView.getChildCount())
            return null;
        return listView.getChildAt(position - first);
    }

    /* Sharing */

    // "FB" is the quote a link post carries (the post holds the store link), "WA" and "Other"
    // carry the store link in the text.
    public String buildShareText(Context context, String target, String book, String chapter, String verse, String text) {
        // The reference reads "book chapter:verse", for example "John 3:16".
        String reference = book + " " + chapter + ":" + verse;
        String link = STORE_URL + context.getPackageName();
        // An unknown target or "Other" takes the default text; a null target throws a
        // NullPointerException, as switching on a null string does.
        switch (target) {
            case "FB":
                return "\"" + text + "\" " + reference;
            case "WA":
                // Asterisks around the reference are bold markup in the "WA" target's messages.
                return "*" + reference + "* " + text + "\n" + link;
            default:
                return text + " — " + reference + "\n" + link;
        }
    }

    // null or "DEFAULT" leaves the text as it is; any other format shows the words in square
    // brackets (added words) in italics.
    public String formatVerse(String text, String format) {
        if (format == null || format.equals("DEFAULT"))
            return text;
        // "In [the] beginning" becomes "In <i>the</i> beginning"; the class [^\]]* stops at the
        // first closing bracket, so two bracketed parts stay separate. The output holds HTML tags,
        // so it shows italics only where it is rendered as HTML.
        return text.replaceAll("\\[([^\\]]*)\\]", "<i>$1</i>");
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; the lookup only shows whether the package exists,
            // and a missing package lands in the catch.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramEnabled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    // A Facebook app is on the device.
    public boolean isFacebookEnabled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana") || isPackageInstalled(context, "com.facebook.lite");
    }

    /* Mark colours */

    public int getColorCode(String name) {
        // indexOf gives -1 for an unknown or null name, so the code is 0 there; otherwise the
        // first name gives 1 and the tenth gives 10.
        return Arrays.asList(COLOR_NAMES).indexOf(name) + 1;
    }

    public String getColorName(int code) {
        // Codes outside 1 to 10, including 0, the no-mark code getColorCode returns, give null.
        if (code < 1 || code > COLOR_NAMES.length)
            return null;
        return COLOR_NAMES[code - 1];
    }

    // The colour of a mark name; the list background for none or an unknown name.
    public int getColorValue(Context context, String name) {
        int id = 0;
        if (name != null && !name.isEmpty())
            id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        // getIdentifier returns 0 when no colour resource has that name, so an unknown name falls
        // back just like a null or empty one.
        return ContextCompat.getColor(context, id != 0 ? id : R.color.kwithheDisgrac);
    }

    /* Screens */

    private void start(Context context, Intent intent) {
        // A non-Activity context such as a service or receiver has no task to start into, so the
        // platform requires FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Packs the position into extras for CoverinImpute; source goes under the same extra key
     * LaunchActivity and finishScreen use for a screen's origin.
     */
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily, String source) {
        Intent intent = new Intent(context, CoverinImpute.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        intent.putExtra("nwhetherItham", source);
        start(context, intent);
    }

    public void shareAsImage(Context context, String mode, int chapterCount, String text, String bookName, String verseNo, int chapter, int bookId, int imgBg) {
        Intent intent = new Intent(context, FirstbOverfl.class);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("v_text", text);
        intent.putExtra("b_name", bookName);
        // verseNo must be a decimal integer string; anything else makes parseInt throw
        // NumberFormatException before the screen opens.
        intent.putExtra("v_number", Integer.parseInt(verseNo));
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", bookId);
        intent.putExtra("imgBg", imgBg);
        intent.putExtra("nwhetherItham", mode);
        start(context, intent);
    }

    // The web sections are served by the app's web server.
    public boolean isSectionEnabled(Context context, String section) {
        return true;
    }

    public void openSection(Context context, String section) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("whoUrl", section);
        start(context, intent);
    }

    /**
     * Opens the home screen with the origin tag, then finishes the caller when it is an Activity,
     * so back from home does not lead back to it.
     */
    public void finishScreen(Context context, String origin) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("nwhetherItham", origin);
        start(context, intent);
        if (context instanceof Activity)
            ((Activity) context).finish();
    }

    // After a screen the daily notification opened, back leads to the home screen.
    public void handleDailyBack(Context context, String screen) {
        AppState.fromDaily = false;
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("nwhetherItham", screen);
        // CLEAR_TOP closes any screens above an existing home screen in the task, and NEW_TASK
        // lets a non-Activity context start it; unlike finishScreen, the caller is not finished
        // here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void openUrl(Context context, String url) {
        // When no app can open the link, the exception is caught and nothing opens.
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public void rateApp(Context context) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            openUrl(context, STORE_URL + context.getPackageName());
        }
    }

    /* Rate and promo dialogs */

    // "tool" (home, at the bottom) records rateMeTool, "dial" (chapters) records rateMeCall once
    // the user rates or declines; "later" records nothing.
    public Dialog showRateDialog(Context context, String place) {
        // Any place other than "tool", such as "dial", takes the rateMeCall key and stays centred.
        boolean tool = "tool".equals(place);
        Dialog dialog = buildRateDialog(context, R.string.app_rate_title, R.string.app_rate_message,
                tool ? "rateMeTool" : "rateMeCall");
        // The gravity is set before show(); getWindow() is checked for null before it is used.
        if (tool && dialog.getWindow() != null)
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        show(context, dialog);
        return dialog;
    }

    public boolean canShowPromo(Context context) {
        return isOnline(context);
    }

    // Records rateMeNow once the user rates or declines.
    public Dialog showPromoDialog(Context context, Activity activity) {
        // Built on the activity rather than the context, so show() sets the activity as owner and
        // cleanUp can match it.
        Dialog dialog = buildRateDialog(activity, R.string.app_promo_title, R.string.app_promo_message, "rateMeNow");
        show(activity, dialog);
        return dialog;
    }

    private Dialog buildRateDialog(final Context context, int title, int message, final String key) {
        // Rate and promo share this three-button dialog: rate now and never both store 1 under
        // key, and later stores nothing. Rate now writes the flag before opening the store, so the
        // flag is set even if no store opens.
        return new AlertDialog.Builder(context, R.style.jalreadyFooli)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.app_rate_now, (d, which) -> {
                    getPreferences(context).edit().putInt(key, 1).apply();
                    rateApp(context);
                })
                .setNeutralButton(R.string.app_rate_later, null)
                .setNegativeButton(R.string.app_rate_never, (d, which) ->
                        getPreferences(context).edit().putInt(key, 1).apply())
                .create();
    }

    private void show(Context context, Dialog dialog) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing activity gets no new dialog: it is neither shown nor tracked.
            if (activity.isFinishing())
                return;
            // cleanUp matches against this owner; a dialog from a non-Activity context has none
            // and is closed only when all is true.
            dialog.setOwnerActivity(activity);
        }
        dialogs.add(dialog);
        // Dismissing by button, by back or by cleanUp removes the dialog from the list; the lambda
        // refers to the local dialog, not to its own argument.
        dialog.setOnDismissListener(d -> dialogs.remove(dialog));
        dialog.show();
    }

    // Dismisses the dialogs shown over this activity (all of them when all is true).
    public void cleanUp(boolean all, Activity activity) {
        // Iterates over a copy because the loop removes from dialogs itself; the dismiss
        // listener's later remove then finds nothing to remove.
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            if (all || dialog.getOwnerActivity() == activity) {
                dialogs.remove(dialog);
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        }
    }

    /* Home-screen shortcut */

    public int getShortcutVersion(Context context) {
        // The number installShortcut stores once it has asked for the shortcut.
        return 1;
    }

    public boolean canInstallShortcut(Context context) {
        // Asks whether the platform or the launcher can pin shortcuts; installShortcut's request
        // only makes sense after a true answer.
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public void installShortcut(Context context) {
        // A shortcut intent needs an action, hence ACTION_MAIN; it opens through LaunchActivity,
        // so the first-run routing still applies.
        Intent intent = new Intent(context, LaunchActivity.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        // The version is stored once the request is made; requestPinShortcut only asks, and the
        // user can still decline, so the stored value records the request.
        getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
    }

    /* Alarms and notifications */

    // Frequencies: "half" 12 hours, "day" (and unknown) 1 day, "2days", "week", "2weeks";
    // "never" cancels. The alarm repeats from the next time of day (time "H:M") still ahead by a
    // whole number of intervals. With save, the time (unless "never") is stored under prefKey, and
    // for the daily verse (id 1) the frequency under "verFreq"; id 3 records isRemember.
    public void scheduleAlarm(String time, Context context, String frequency, String action, int id, String prefKey, boolean save) {
        boolean never = "never".equals(frequency);
        if (save) {
            // The time and the frequency go to the default preferences, while isRemember below
            // goes to the named file.
            SharedPreferences.Editor defaults = PreferenceManager.getDefaultSharedPreferences(context).edit();
            if (!never)
                defaults.putString(prefKey, time);
            if (id == 1)
                defaults.putString("verFreq", frequency);
            defaults.apply();
        }
        if (id == 3)
            getPreferences(context).edit().putInt("isRemember", never ? 0 : 1).apply();

        // The id is both the intent action and the request code, so each id keeps a single alarm:
        // scheduling id 1 again replaces its earlier pending intent instead of adding a second
        // one.
        Intent intent = new Intent(context, NotificationReceiver.class).setAction(String.valueOf(id));
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pending = PendingIntent.getBroadcast(context, id, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;
        if (never) {
            // Cancelling needs an equal pending intent (same action, component and request code),
            // which is why one is built even for "never".
            alarmManager.cancel(pending);
            return;
        }

        long interval;
        switch (frequency) {
            case "half":
                interval = 12 * HOUR;
                break;
            case "2days":
                interval = 48 * HOUR;
                break;
            case "week":
                interval = 7 * 24 * HOUR;
                break;
            case "2weeks":
                interval = 14 * 24 * HOUR;
                break;
            default:
                interval = 24 * HOUR;
        }
        // time must be "H:M" with numbers, so "20:00" sets 20:00:00.000 today; a missing colon
        // throws ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long trigger = calendar.getTimeInMillis();
        long now = System.currentTimeMillis();
        // Steps forward by whole intervals, keeping the alarm on the interval's grid: with 8:00,
        // "half" and the time now 14:00, 8:00 moves to 20:00 today; with "week" it moves to 8:00
        // seven days later. A trigger equal to now also moves on.
        while (trigger <= now)
            trigger += interval;
        // From API 19 setRepeating is inexact, so deliveries may drift; RTC_WAKEUP counts in
        // wall-clock time and wakes the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, interval, pending);
    }

    // Turns the daily reminder (id 3) on at the stored reminder time.
    public void scheduleRememberAlarm(Context context, boolean save) {
        // Reads the time from the default preferences, where scheduleAlarm saves it, and always
        // repeats daily.
        String time = PreferenceManager.getDefaultSharedPreferences(context).getString("rememberTime", DEFAULT_REMEMBER_TIME);
        scheduleAlarm(time, context, "day", ALARM_ACTION, 3, "rememberTime", save);
    }

    // Re-arms the daily verse (id 1) and, with withRemember, the reminder (id 3) from the stored
    // times and frequency.
    public void scheduleNotifications(Context context, boolean withRemember) {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
        String time = defaults.getString("verTime", getDefaultVerseTime());
        // A stored "0:00" is replaced by the 8:00 default, so a midnight verse time is never
        // scheduled.
        if (time.equals("0:00"))
            time = getDefaultVerseTime();
        // save is false because the values were just read: nothing is written back.
        scheduleAlarm(time, context, defaults.getString("verFreq", "day"), ALARM_ACTION, 1, "verTime", false);
        if (withRemember)
            scheduleRememberAlarm(context, false);
    }

    // Creates the two notification channels (daily verse and reminder, the ids the receiver
    // uses); the first time, also sets the alarms. Records isUpgraded.
    public void configure(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Both channel ids are cut from one string resource as two overlapping four-character
            // slices (0 to 4 and 1 to 5), so the resource must hold at least five characters.
            String ids = context.getString(R.string.zvksjaSoldier);
            if (manager != null) {
                // Creating a channel that already exists only updates its name, so calling
                // configure again does not duplicate the channels.
                manager.createNotificationChannel(new NotificationChannel(ids.substring(0, 4),
                        context.getPackageName(), NotificationManager.IMPORTANCE_HIGH));
                manager.createNotificationChannel(new NotificationChannel(ids.substring(1, 5),
                        context.getPackageName(), NotificationManager.IMPORTANCE_HIGH));
            }
        }
        // The alarms are armed only while isUpgraded is false, and the reminder only when
        // isRemember is not 0; once the flag is written, later calls just recreate the channels.
        if (!isConfigured(context))
            scheduleNotifications(context, getPreferences(context).getInt("isRemember", 0) != 0);
        getPreferences(context).edit().putBoolean("isUpgraded", true).apply();
    }

    public boolean isConfigured(Context context) {
        return getPreferences(context).getBoolean("isUpgraded", false);
    }

    // The push registration is missing or was made by another version of the app.
    public boolean needsRefresh(Context context) {
        return shouldSync(context);
    }

    public void refresh(Context context) {
        sync(context);
    }

    public boolean notificationsEnabled(Context context) {
        // Reflects the user's switch for all of the app's notifications, not for single channels.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    public String getStringByName(Context context, String name) {
        // Looks up a string by its resource name; an unknown name gives id 0, and getString then
        // throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /* Toolbar and hint services */

    public boolean isToolbarEnabled(Context context) {
        // Default preferences, key "pref_toolbar"; off while unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    // The toolbar is a notification: it cannot show while the app's notifications are off.
    public boolean isToolbarUnavailable(Context context) {
        return !notificationsEnabled(context);
    }

    public void startToolbar(Context context) {
        Intent intent = new Intent(context, ToolbarService.class);
        // From API 26 a service started from the background must be a foreground service, and it
        // must then call startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }

    /**
     * Stored in the named file; HintService records its own state the same way through
     * setHintServiceActive.
     */
    public void setToolbarServiceActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("toolbarServiceActive", active).apply();
    }

    public void setHintServiceActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("hintServiceActive", active).apply();
    }

    /* Permissions */

    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        // Wraps the EasyPermissions request with the app's rationale, button texts and dialog
        // theme; the answer goes to fragment under requestCode.
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setRationale(context.getString(R.string.app_permission_rationale))
                .setPositiveButtonText(context.getString(R.string.hmachiPhilis))
                .setNegativeButtonText(context.getString(R.string.tdonkeyLovin))
                .setTheme(R.style.jalreadyFooli)
                .build();
    }

    // True when the overlay permission is held; otherwise asks for it (result in the fragment).
    public boolean checkOverlayPermission(Context context, Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))
            return true;
        // Opens the system overlay screen for this package; the answer arrives in fragment's
        // onActivityResult with request code 10, where canDrawOverlays has to be checked again
        // because that screen returns no result value.
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), 10);
        return false;
    }

    /* Device and app facts */

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The network country comes first, and it is empty without a SIM or a network; the
        // locale's country is the fallback.
        String country = telephony != null ? telephony.getNetworkCountryIso() : null;
        if (country == null || country.isEmpty())
            country = Locale.getDefault().getCountry();
        // Upper-cased because the network code is lower case: "us" gives "US".
        return country.toUpperCase(Locale.ROOT);
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package exists while it runs, so this checked exception becomes an
            // unchecked one instead of being handled.
            throw new IllegalStateException(e);
        }
    }

    public int getVersionCode(Context context) {
        // shouldSync compares this value with the stored "appVersion".
        return getPackageInfo(context).versionCode;
    }

    public String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public String getInstallSource(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // The installer is null for apps not installed through a store; that case maps to an empty
        // string.
        return installer != null ? installer : "";
    }

    // 1 Facebook, 2 Twitter, 3 Instagram, 4 WhatsApp, 5 Chrome: 1 when installed, else 0.
    public int getSocialFlag(int which, Context context) {
        String[] packages = {"com.facebook.katana", "com.twitter.android", "com.instagram.android",
                "com.whatsapp", "com.android.chrome"};
        // which counts from 1: 0 or a value above 5 throws ArrayIndexOutOfBoundsException.
        return isPackageInstalled(context, packages[which - 1]) ? 1 : 0;
    }

    // A random id made on first use and kept.
    public String getDeviceId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String id = preferences.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // Once stored, the same id comes back on every call until the app's data is cleared.
            preferences.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public String getUserId(Context context) {
        // Same value as getDeviceId, so both ids name this install, not an account.
        return getDeviceId(context);
    }

    public boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        // Matches the build strings of common emulators; an emulator with other strings passes as
        // a device.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    public String encode(String text) {
        // Encodes the UTF-8 bytes as Base64 on one line (NO_WRAP): "abc" gives "YWJj".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /* Web and ads */

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager or no active network counts as offline; a connected network is not checked
        // for real internet access.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    // Pop-ups of the web pages open (their links go to openUrl).
    public boolean isPopupEnabled(Context context) {
        return true;
    }

    // 1: the Facebook native first; with no ad service the chain ends in the web banner.
    public int getBannerType(Context context) {
        return 1;
    }

    // 1: the AdMob native before the AdMob banner.
    public int getNativeAdType(Context context) {
        return 1;
    }

    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean showBody) {
        TextView headline = adView.findViewById(R.id.dsoughtMegidd);
        TextView body = adView.findViewById(R.id.nwillinFought);
        TextView callToAction = adView.findViewById(R.id.ychiefGallio);
        // Each view registered with adView lets the ad SDK count clicks on it; a missing view
        // passes null.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        if (headline != null)
            headline.setText(nativeAd.getHeadline());
        if (body != null) {
            body.setText(nativeAd.getBody());
            // Without showBody the body is GONE and takes no space in the layout.
            body.setVisibility(showBody ? View.VISIBLE : View.GONE);
        }
        if (callToAction != null)
            callToAction.setText(nativeAd.getCallToAction());
        // setNativeAd comes last, after the assets are filled in and the views registered.
        adView.setNativeAd(nativeAd);
    }

    public AdSize getBannerSize(Context context, Activity activity) {
        // Always the standard 320 x 50 banner size.
        return AdSize.BANNER;
    }

    // No ad service exists here: nothing to initialise, configure or show.
    public void initAds(Context context) {
    }

    public void loadAdConfig(Context context) {
    }

    public void showInterstitial(Context context, Activity activity) {
    }

    // The speech hint shows the first time only.
    public boolean showsSpeechHint(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The flag is set on the first call, so only that call returns true; apply() updates the
        // in-memory value at once, so a second call right after already sees it.
        if (preferences.getBoolean("speechHint", false))
            return false;
        preferences.edit().putBoolean("speechHint", true).apply();
        return true;
    }

    /* Verse picture */

    public int getRandomBackgroundId(Context context) {
        // Gives an index from 0 to BACKGROUNDS.length - 1 (0 to 6) for getBackgroundDrawable.
        return random.nextInt(BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context context, int index) {
        // index must lie in that range; any other index throws ArrayIndexOutOfBoundsException.
        return ContextCompat.getDrawable(context, BACKGROUNDS[index]);
    }

    public Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap, not a copy.
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables without an intrinsic size, such as colours, report -1 and are rendered at 512
        // x 256.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 512;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 256;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // null when the view has no size yet.
    public Bitmap getBitmapFromView(View view) {
        // Before layout the view's size is 0, and createBitmap throws on a zero dimension, so null
        // is returned instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Saves the picture as a JPEG in the shared pictures (MediaStore): named fileKey, titled
    // with the reference, described with the verse, in Pictures/folder when folder is not
    // empty; watermark writes the app name in a corner; replace first removes an earlier picture
    // of the same name. null when there is no picture or it cannot be stored.
    public Uri createImageUri(Context context, Bitmap bitmap, boolean watermark, String reference, String verseText, String fileKey, String folder, boolean replace) {
        if (bitmap == null)
            return null;
        if (watermark) {
            // copy makes a mutable bitmap to draw on, so the caller's bitmap stays without the
            // watermark.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // The text height is 1/30 of the picture height and is inset by that size from the
            // right and the bottom: on 1080 x 1920 it is 64 px, ending 64 px from the right edge
            // with its baseline 64 px above the bottom.
            paint.setTextSize(bitmap.getHeight() / 30f);
            paint.setTextAlign(Paint.Align.RIGHT);
            new Canvas(bitmap).drawText(context.getString(R.string.app_name), bitmap.getWidth() - paint.getTextSize(),
                    bitmap.getHeight() - paint.getTextSize(), paint);
        }
        String name = fileKey + ".jpg";
        if (replace) {
            // Matches earlier pictures by display name alone, so any picture with that name in the
            // shared image collection is removed.
            Cursor old = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[]{name}, null);
            while (old != null && old.moveToNext())
                context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, old.getLong(0)), null, null);
            if (old != null)
                old.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.TITLE, reference);
        values.put(MediaStore.Images.Media.DESCRIPTION, verseText);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists only from API 29; older systems and an empty folder use the
        // collection's default place. On API 29 and later, folder must not be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !folder.isEmpty())
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder);
        try {
            // insert creates the entry first; the picture's bytes are then written through the
            // stream that follows.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null)
                return null;
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                if (out == null)
                    return null;
                // JPEG at quality 95; JPEG has no alpha channel, so transparent parts come out
                // dark.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            return uri;
        } catch (Exception e) {
            // Any failure while inserting or writing gives null, just like a missing picture.
            return null;
        }
    }

    /* Sync, install and lock */

    public boolean shouldSync(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String registration = preferences.getString("registration_id", "");
        // A sync is needed when no registration id is stored or the stored appVersion differs from
        // the running version code; a missing appVersion reads as Integer.MIN_VALUE, which no real
        // version code equals.
        return registration == null || registration.isEmpty()
                || preferences.getInt("appVersion", Integer.MIN_VALUE) != getVersionCode(context);
    }

    public void sync(Context context) {
        PushMessagingService.getInstance().registerToken(context);
    }

    // The app runs under a package name other than its own.
    public boolean isInvalidInstall(Activity activity) {
        // getPackageName() gives the application id the app runs under, so any id other than this
        // constant returns true.
        return !APP_PACKAGE.equals(activity.getPackageName());
    }

    // Nothing turns the lock on but a stored flag.
    public boolean isLockEnabled(Context context) {
        return getPreferences(context).getBoolean("lockEnabled", false);
    }

    public boolean isUnlocked(Context context) {
        // LockActivity stores true here when the user unlocks; nothing in this helper sets it back
        // to false.
        return getPreferences(context).getBoolean("isUnlocked", false);
    }
}
