/*
 * Drives the home screen under Robolectric through the app's real launch path, with a run count
 * written into the "BiblePreferences" store first. It then checks what the screen shows, which
 * dialogs appear, and which intents its menu, tabs, swipes and back press send. All tests share
 * the application's queue of started activities. The helpers drain or clear that queue so each
 * assertion reads only what its own action started. Preferences written in one step are still
 * there for later launches in the same test, which is how lastTab, numRun and modType carry from
 * one launch to the next.
 */
package bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import bible.offline.activities.IntroActivity;
import bible.offline.activities.NotesActivity;
import bible.offline.activities.SubscriptionActivity;
import bible.offline.activities.WebActivity;
import bible.offline.components.NotificationIntentService;
import bible.offline.core.SettingsActivity;
import bible.offline.cursedacross.FirstbOverfl;
import bible.offline.cursedacross.GirlsAbiez;
import bible.offline.cursedacross.NumberYahwehs;
import bible.offline.cursedacross.PromiseDesert;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store the app itself reads. In these tests numRun decides whether a launch shows the
     * intro, the rate dialog or the promo dialog, and each home launch raises it by one.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);

    /** The home screen as the launcher opens it after the given number of earlier runs. */
    private MainActivity home(int runs) throws Exception {
        // commit() writes the count synchronously, before launch() builds the first screen that
        // reads it.
        prefs.edit().putInt("numRun", runs).commit();
        MainActivity home = (MainActivity) StartTest.launch().get();
        // Drops every intent the launch chain queued, so that next() after an action returns what
        // that action started.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    private Intent next() {
        // Pops one queued intent per call and returns null once the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Discards queued intents until one targets the given class. Intents with no component, such
     * as store or chooser views, never match. If nothing matches, the queue ends empty and null is
     * returned.
     */
    private Intent nextOf(Class<?> type) {
        Intent intent;
        while ((intent = next()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()))
                return intent;
        }
        return null;
    }

    private static int books(MainActivity home) {
        // Counts the entries in the books grid: 66 for the full list and 39 or 27 on the other
        // tabs, as the tests assert.
        return ((GridView) home.findViewById(R.id.yoxquhZknwf)).getCount();
    }

    @Test
    public void firstStartThroughTheIntroToABook() throws Exception {
        // With no numRun stored, the launcher path stops on IntroActivity.
        IntroActivity intro = (IntroActivity) StartTest.launch().get();
        TextView button = intro.findViewById(R.id.button);
        Intent toHome = null;
        // The number of pages depends on which permissions the environment grants, so the button
        // is pressed until a MainActivity intent appears, up to 10 times. If none appears, toHome
        // stays null and the next line throws.
        for (int i = 0; i < 10 && toHome == null; i++) {
            button.performClick();
            AppStart.settle();
            toHome = nextOf(MainActivity.class);
        }
        // The intro marks its hand-off with the value "IntroActivity" under the extra
        // "nwhetherItham".
        assertEquals("IntroActivity", toHome.getStringExtra("nwhetherItham"));
        assertTrue(intro.isFinishing());

        // Building home from the intro's own intent is what moves numRun from unset to 1 and
        // records bookTotal as 66.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, toHome).setup().get();
        AppStart.settle();
        assertEquals(1, prefs.getInt("numRun", 0));
        assertEquals(66, books(home));
        assertEquals(66, prefs.getInt("bookTotal", 0));

        GridView grid = home.findViewById(R.id.yoxquhZknwf);
        // Grid positions are zero-based and book numbers start at 1. Position 1 is therefore book
        // 2, Exodus, and lastBook stores that same 2.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent book = next();
        assertEquals(2, book.getIntExtra("Book", 0));
        assertEquals("Exodus", book.getStringExtra("BookName"));
        assertEquals(2, prefs.getInt("lastBook", 0));
        // The screen opened with that intent lists 40 chapters for Exodus.
        GirlsAbiez chapters = Robolectric.buildActivity(GirlsAbiez.class, book).setup().get();
        AppStart.settle();
        assertEquals(40, ((GridView) chapters.findViewById(R.id.boipnRepaire)).getCount());
    }

    @Test
    public void runsBringTheRateAndPromoDialogs() throws Exception {
        // A launch after one earlier run shows the rate dialog, and the next launch shows the
        // promo dialog. Both are identified by their alert title text.
        home(1);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(app.getString(R.string.app_rate_title),
                ((TextView) rate.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        home(2);
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        assertEquals(app.getString(R.string.app_promo_title),
                ((TextView) promo.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // Clearing the recorded dialogs means getLatestDialog() can only return a dialog the next
        // launch opens.
        ShadowDialog.reset();
        // With rateMeTool set to 1, run 3 opens no dialog, yet the count still rises from 3 to 4.
        prefs.edit().putInt("rateMeTool", 1).commit();
        home(3);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(4, prefs.getInt("numRun", 0));
    }

    @Test
    public void tabsAndSwipesCycleAndTheLastTabComesBack() throws Exception {
        MainActivity home = home(8);
        assertEquals(66, books(home));
        // Tapping the sneedyResurr tab narrows the grid from 66 books to 39.
        home.findViewById(R.id.sneedyResurr).performClick();
        AppStart.settle();
        assertEquals(39, books(home));
        GridView grid = home.findViewById(R.id.yoxquhZknwf);
        // A leftward swipe (negative dx) steps forward through the tabs: 39 to 27, then 27 wraps
        // back to 66. A rightward swipe from 66 steps backward to 27, so the cycle wraps in both
        // directions.
        swipe(grid, -400);
        assertEquals(27, books(home));
        swipe(grid, -400);
        assertEquals(66, books(home));
        swipe(grid, 400);
        assertEquals(27, books(home));
        // The tab left showing is stored by its id under lastTab. The next launch, run 9, opens on
        // that tab with 27 books.
        assertEquals("vscorpiArreste", prefs.getString("lastTab", ""));

        MainActivity again = home(9);
        assertEquals(27, books(again));
    }

    private static void swipe(GridView grid, float dx) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The drag starts at x=500 when moving left and at x=100 when moving right, so a 400-pixel
        // move stays on screen. For example, dx of -400 gives x positions of 500, 300 and 100.
        float x = dx < 0 ? 500 : 100, y = 300;
        // DOWN, MOVE halfway and UP are sent 10 ms apart, as a real fling would be.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
        AppStart.settle();
    }

    @Test
    public void menuOpensItsTargets() throws Exception {
        MainActivity home = home(8);
        // pick() calls onOptionsItemSelected directly, so the options menu never has to be
        // inflated or shown.
        assertEquals(NumberYahwehs.class.getName(), pick(home, R.id.menu_fav).getComponent().getClassName());
        assertEquals(NotesActivity.class.getName(), pick(home, R.id.menu_notes).getComponent().getClassName());
        assertEquals(PromiseDesert.class.getName(), pick(home, R.id.menu_high).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), pick(home, R.id.menu_settings).getComponent().getClassName());
        assertEquals(SubscriptionActivity.class.getName(), pick(home, R.id.menu_ads).getComponent().getClassName());

        Intent random = pick(home, R.id.menu_random);
        assertEquals(FirstbOverfl.class.getName(), random.getComponent().getClassName());
        // With no dailyVerse stored, both the random item and the daily item open the verse screen
        // tagged "Random".
        assertEquals("Random", random.getStringExtra("nwhetherItham"));
        assertEquals("Random", pick(home, R.id.menu_daily).getStringExtra("nwhetherItham"));
        // Once a pipe-separated record is stored, the daily item takes its values from that
        // record. The text is field 1, v_number 3 is field 4 and imgBg 4 is field 7, counting from
        // 0.
        prefs.edit().putString("dailyVerse", "50|In the beginning.|1|Genesis|3|1|GEN|4").commit();
        Intent daily = pick(home, R.id.menu_daily);
        assertEquals(FirstbOverfl.class.getName(), daily.getComponent().getClassName());
        assertEquals("In the beginning.", daily.getStringExtra("v_text"));
        assertEquals(3, daily.getIntExtra("v_number", 0));
        assertEquals(4, daily.getIntExtra("imgBg", 0));

        // Rate and more send view intents with a URI. Feedback and share wrap their real intent as
        // EXTRA_INTENT, so the address and text are read from the inner intent.
        assertEquals("market://details?id=bible.offline", pick(home, R.id.menu_rateus).getDataString());
        assertEquals(app.getString(R.string.gtestifyInter), pick(home, R.id.menu_more).getDataString());
        Intent mail = pick(home, R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.xycfwHungr), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent share = pick(home, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.sfugitivProvi)));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=bible.offline"));

        // The menu is built into a RoboMenu only to check that menu_store is visible before it is
        // picked.
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_store).isVisible());
        Intent store = pick(home, R.id.menu_store);
        assertEquals(WebActivity.class.getName(), store.getComponent().getClassName());
        // Both web items open WebActivity and differ only in whoUrl: "str" for the store item and
        // "vid" for the video item.
        assertEquals("str", store.getStringExtra("whoUrl"));
        assertEquals("vid", pick(home, R.id.menu_video).getStringExtra("whoUrl"));

        // The night item stores modType 2 and sets the default night mode. That mode is static
        // state in AppCompatDelegate, so the next launch starts dark and titles the item with
        // uhandFour.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_night));
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        MainActivity dark = home(8);
        menu = new RoboMenu(dark);
        dark.onCreateOptionsMenu(menu);
        assertEquals(app.getString(R.string.uhandFour), menu.findItem(R.id.menu_night).getTitle().toString());
    }

    private Intent pick(MainActivity home, int item) {
        // Returns the first queued intent, or null if the item started nothing.
        home.onOptionsItemSelected(new RoboMenuItem(item));
        return next();
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity home = home(8);
        // Each back press opens a new exit dialog, so it is fetched again after every press.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The no and pforsaSicknes buttons both close the dialog and leave the screen running.
        // Only yes finishes it.
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        home.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.pforsaSicknes).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());

        MainActivity other = home(8);
        other.onBackPressed();
        // The more button both opens the gtestifyInter address and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals(app.getString(R.string.gtestifyInter), next().getDataString());
        assertTrue(other.isFinishing());
    }

    @Test
    public void aToolbarRequestOpensOnceOnResume() throws Exception {
        // The dailyVerse record is stored first, so the request the "Daily" service intent leaves
        // carries verse number 3. handleIntent() runs the service's work synchronously on this
        // thread.
        prefs.edit().putString("dailyVerse", "50|In the beginning.|1|Genesis|3|1|GEN|4").commit();
        Robolectric.buildIntentService(NotificationIntentService.class, new Intent("Daily")).handleIntent();
        prefs.edit().putInt("numRun", 8).commit();
        // Clears anything the service itself started, so nextOf() below sees only what the launch
        // and the resume start.
        shadowOf(app).clearNextStartedActivities();
        ActivityController<? extends Activity> home = StartTest.launch();
        Intent daily = nextOf(FirstbOverfl.class);
        assertEquals("Daily", daily.getStringExtra("nwhetherItham"));
        assertEquals(3, daily.getIntExtra("v_number", 0));
        // A pause and resume after the first showing opens no second verse screen. The request is
        // used once and then dropped.
        home.pause().resume();
        assertNull(nextOf(FirstbOverfl.class));
    }
}
