/*
 * Robolectric tests of the CoverinImpute chapter screen. Each opens it with an intent built by
 * reading() and drives it as a user would: arrows and swipes, the chapter and font dialogs, the
 * show and hide toggles, search, taps and long presses on verses, speech, notifications and the
 * back button. After each action AppStart.settle() is called before anything is checked.
 * freshState clears the database singleton, the screen's static speech engine and
 * AppState.backCount, all static values that would otherwise carry over between tests. Results are
 * read from intents started on the application, from dialogs via ShadowDialog, and from the texts
 * and backgrounds of list rows.
 */
package bible.offline.cursedacross;

import static bible.offline.ListScreens.titles;
import static bible.offline.cursedacross.GirlsAbiezTest.find;
import static bible.offline.cursedacross.GirlsAbiezTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import bible.offline.AppStart;
import bible.offline.AppState;
import bible.offline.R;
import bible.offline.activities.NotesActivity;
import bible.offline.receiver.NotificationReceiver;
import helper.BibleDatabase;

@RunWith(RobolectricTestRunner.class)
public class CoverinImputeTest {

    private Application app;
    /**
     * The app's BiblePreferences file, which the screen reads and writes; tests seed and inspect
     * it directly.
     */
    private SharedPreferences prefs;

    @Before
    public void freshState() throws Exception {
        // Every test reads a database made afresh from the seed and counts its backs from 0.
        Field instance = BibleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The target is null because the field is static; the next getInstance then builds a new
        // database.
        instance.set(null, null);
        // Nor a speech engine that an earlier test left in the screen's shared reference.
        Field engine = CoverinImpute.class.getDeclaredField("ttsRef");
        engine.setAccessible(true);
        engine.set(null, null);
        AppState.backCount = 0;
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("BiblePreferences", 0);
        // The number of books, as the home screen's loader records it.
        prefs.edit().putInt("bookTotal", 66).commit();
    }

    @Test
    public void arrowsAndSwipesCrossTheEndsOfABook() throws Exception {
        // Next on the last chapter of Genesis (50 of 50) opens chapter 1 of Exodus, whose chapter
        // count is 40, and stores "1" under "last" plus the book name.
        read(1, 50, 50, "Genesis").findViewById(R.id.next).performClick();
        assertOpened("Exodus", 1, 40);
        assertEquals("1", prefs.getString("lastExodus", null));
        // Previous on chapter 1 of Exodus goes back to the last chapter of Genesis.
        read(2, 1, 40, "Exodus").findViewById(R.id.prev).performClick();
        assertOpened("Genesis", 50, 50);
        // Previous at chapter 1 of the first book and next at the last chapter of book 66 have no
        // neighbour; the single check after both shows that neither started an activity.
        read(1, 1, 50, "Genesis").findViewById(R.id.prev).performClick();
        read(66, 22, 22, "Revelation").findViewById(R.id.next).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Swipes across the verse list from chapter 2: right to left (250 to 20) opens chapter 3,
        // left to right opens chapter 1.
        ListView list = read(1, 2, 50, "Genesis").findViewById(android.R.id.list);
        swipe(list, 250, 20);
        assertOpened("Genesis", 3, 50);
        swipe(list, 20, 250);
        assertOpened("Genesis", 1, 50);
    }

    @Test
    public void titleOpensTheChapterPickerAndTextIconTheFontSize() throws Exception {
        CoverinImpute screen = read(1, 1, 50, "Genesis");
        // The size before the change, read from the first row's verse text.
        float size = firstVerse(screen).getTextSize();
        title(screen).performClick();
        // Grid positions count from 0, so position 4 is chapter 5.
        shadowOf((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.part_grid)).performItemClick(4);
        assertOpened("Genesis", 5, 50);

        screen.findViewById(R.id.text).performClick();
        androidx.appcompat.app.AlertDialog sizes = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) sizes.findViewById(R.id.part_font_seek)).setProgress(5);
        // Confirming with progress 5 starts the screen anew; the size is compared on the instance
        // built from that started intent.
        sizes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        CoverinImpute resized = start(CoverinImpute.class, shadowOf(app).getNextStartedActivity());
        assertTrue(firstVerse(resized).getTextSize() > size);
    }

    @Test
    public void togglesShowAndHideTheSeedRowsAndAreRemembered() throws Exception {
        CoverinImpute screen = read(1, 1, 50, "Genesis");
        // texts skips views that are not visible, so rows the toggles hide drop out.
        List<String> all = texts(screen.findViewById(android.R.id.list));
        assertTrue(all.contains("Comment: a sample comment on Genesis 1:1."));
        assertTrue(all.contains("Sample note on Genesis 1:2."));
        // The verse number "1" is a text of its own in the row.
        assertTrue(all.contains("1"));
        screen.findViewById(R.id.comments).performClick();
        screen.findViewById(R.id.notes).performClick();
        screen.findViewById(R.id.numbers).performClick();
        AppStart.settle();

        // The toggled screen and a freshly opened one must both hide the rows, showing that the
        // choices are stored.
        for (CoverinImpute shown : List.of(screen, read(1, 1, 50, "Genesis"))) {
            List<String> hidden = texts(shown.findViewById(android.R.id.list));
            assertFalse(hidden.contains("Comment: a sample comment on Genesis 1:1."));
            assertFalse(hidden.contains("Sample note on Genesis 1:2."));
            assertFalse(hidden.contains("1"));
            assertTrue(hidden.contains("Sample verse text for Genesis 1:1."));
        }
    }

    @Test
    public void searchFiltersFromTwoLettersAndClearingRestores() throws Exception {
        CoverinImpute screen = read(1, 1, 50, "Genesis");
        ListView list = screen.findViewById(android.R.id.list);
        // The toggle builds a new adapter, which must search as the first one did.
        screen.findViewById(R.id.comments).performClick();
        // The search icon is looked up from the window's decor view rather than the content view.
        screen.getWindow().getDecorView().findViewById(R.id.icreepExulti).performClick();
        SearchView search = find(screen.getWindow().getDecorView(), SearchView.class);
        // A single character does not filter: all ten verses remain.
        search.setQuery("1", false);
        AppStart.settle();
        assertEquals(10, list.getCount());
        // "1:1" matches both 1:1 and 1:10, giving two rows.
        search.setQuery("1:1", false);
        AppStart.settle();
        assertEquals(2, list.getCount());
        assertEquals(List.of("Sample verse text for Genesis 1:1.", "Sample verse text for Genesis 1:10."), verseTexts(list));
        // An empty query restores all ten verses.
        search.setQuery("", false);
        AppStart.settle();
        assertEquals(10, list.getCount());
    }

    @Test
    public void tappingAVerseMarksItAndTappingAgainClearsIt() throws Exception {
        CoverinImpute screen = read(1, 1, 50, "Genesis");
        ListView list = screen.findViewById(android.R.id.list);
        // Tapping the row at position 1 (verse 2) opens the colour sheet, and blue marks the
        // verse.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        AppStart.settle();
        assertEquals(screen.getColor(R.color.sgrzwSapph), background(list.getChildAt(1)));
        // A window of PromiseDesert shows the newly marked verse 1:2.
        assertTrue(texts(start(PromiseDesert.class, null).getWindow().getDecorView())
                .contains("Sample verse text for Genesis 1:2."));

        // The sheet is kept so the next check can show that the second tap opens no new dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        AppStart.settle();
        assertEquals(sheet, ShadowDialog.getLatestDialog());
        // A tap on a marked verse clears the mark: the row's colour changes and no highlights
        // remain.
        assertEquals(screen.getColor(R.color.kwithheDisgrac), background(list.getChildAt(1)));
        assertEquals(0, BibleDatabase.getInstance(app).getHighlights().getCount());
    }

    @Test
    public void favouriteAndNoteReachTheirLists() throws Exception {
        // A controller is kept because saving the note starts an intent that must reach this same
        // screen through newIntent.
        ActivityController<CoverinImpute> controller = Robolectric.buildActivity(CoverinImpute.class, reading(1, 1, 50, "Genesis")).setup();
        AppStart.settle();
        ListView list = controller.get().findViewById(android.R.id.list);
        // Favourites the third verse, which then shows in the window of NumberYahwehs.
        choose(longPress(list, 2), R.id.fav);
        assertTrue(texts(start(NumberYahwehs.class, null).getWindow().getDecorView())
                .contains("Sample verse text for Genesis 1:3."));

        choose(longPress(list, 0), R.id.note);
        androidx.appcompat.app.AlertDialog note = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) note.findViewById(R.id.part_note_edit)).setText("A note of my own");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        // Delivers the intent the save started to the existing screen, whose first row must then
        // show the note.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        AppStart.settle();
        assertTrue(texts(list.getChildAt(0)).contains("A note of my own"));
        assertTrue(texts(start(NotesActivity.class, null).getWindow().getDecorView()).contains("A note of my own"));
    }

    @Test
    public void longPressCopiesAndSharesTheVerse() throws Exception {
        CoverinImpute screen = read(1, 1, 50, "Genesis");
        ListView list = screen.findViewById(android.R.id.list);
        choose(longPress(list, 2), R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text starts with the verse; startsWith allows for text after it.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Sample verse text for Genesis 1:3."));

        choose(longPress(list, 2), R.id.share);
        // Share starts a chooser, and the intent it wraps carries the verse.
        assertTrue(sent(shadowOf(app).getNextStartedActivity()).startsWith("Sample verse text for Genesis 1:3."));

        AlertDialog menu = longPress(list, 2);
        // While no com.whatsapp package is installed, its item is not offered at all.
        assertFalse(titles(menu).contains(screen.getString(R.string.ctx_whats)));
        menu.dismiss();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        choose(longPress(list, 2), R.id.whats);
        Intent wa = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", wa.getPackage());
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).contains("Sample verse text for Genesis 1:3."));

        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "some.sharer";
        sharer.activityInfo.name = "some.sharer.Send";
        // With one text/plain ACTION_SEND handler registered, the face item goes through a chooser
        // whose text is the verse in double quotes.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        choose(longPress(list, 2), R.id.face);
        assertTrue(sent(shadowOf(app).getNextStartedActivity()).startsWith("\"Sample verse text for Genesis 1:3.\""));

        // Share as image opens FirstbOverfl, showing the verse in quotes.
        choose(longPress(list, 2), R.id.share_as_img);
        FirstbOverfl picture = start(FirstbOverfl.class, shadowOf(app).getNextStartedActivity());
        assertEquals("\"Sample verse text for Genesis 1:3.\"", ((TextView) picture.findViewById(R.id.qestabliJeric)).getText().toString());
    }

    @Test
    @Config(shadows = SpeakingEngine.class)
    public void soundIconReadsTheChapterAndASecondTapStops() throws Exception {
        CoverinImpute screen = read(1, 1, 50, "Genesis");
        screen.findViewById(R.id.sound).performClick();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test fires the engine's init callback with SUCCESS itself.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppStart.settle();
        List<String> spoken = shadowOf(engine).getSpokenTextList();
        // The first utterance is the heading: book name and chapter.
        assertEquals("Genesis 1", spoken.get(0));
        assertTrue(spoken.contains("Sample verse text for Genesis 1:10."));

        screen.findViewById(R.id.sound).performClick();
        // The second tap stops the engine while it speaks and queues nothing new.
        assertTrue(shadowOf(engine).isStopped());
        assertEquals(spoken.size(), shadowOf(engine).getSpokenTextList().size());

        // A third tap reads on with the engine it has, adding to its queue.
        screen.findViewById(R.id.sound).performClick();
        assertTrue(shadowOf(engine).getSpokenTextList().size() > spoken.size());
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(engine).getQueueMode());
    }

    @Test
    public void listenReadsEachChosenVerseAndAfterASpeechErrorANewEngineTakesOver() throws Exception {
        ListView list = read(1, 1, 50, "Genesis").findViewById(android.R.id.list);
        // The first listen creates the engine, which is then initialised by hand.
        choose(longPress(list, 1), R.id.listen);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The second listen reuses the same engine and adds to its queue.
        choose(longPress(list, 2), R.id.listen);
        assertTrue(shadowOf(engine).getSpokenTextList().containsAll(
                List.of("Sample verse text for Genesis 1:2.", "Sample verse text for Genesis 1:3.")));
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(engine).getQueueMode());

        // The engine reports an error from a thread of its own.
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // onError runs off the main thread; any exception it throws is caught by the handler and
        // fails the check after join.
        Thread engineThread = new Thread(() -> shadowOf(engine).getUtteranceProgressListener().onError("Verse"));
        engineThread.setUncaughtExceptionHandler((thread, error) -> thrown.set(error));
        engineThread.start();
        engineThread.join();
        AppStart.settle();
        assertNull(thrown.get());
        // The error is reported by a toast holding the first string of that array.
        assertEquals(app.getResources().getStringArray(R.array.xsatisfBarachi)[0], ShadowToast.getTextOfLatestToast());

        // The next listen shuts the engine down and builds a new one.
        choose(longPress(list, 0), R.id.listen);
        assertTrue(shadowOf(engine).isShutdown());
        assertNotSame(engine, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void dailyVerseAndReminderOpenTheirChapter() throws Exception {
        // The reminder must open Genesis 2, from the stored last book 1 and the chapter stored for
        // Genesis.
        prefs.edit().putBoolean("isUpgraded", true).putInt("lastBook", 1).putString("lastGenesis", "2").commit();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Action "3" posts the reminder; its content intent is taken from the newest notification.
        new NotificationReceiver().onReceive(app, new Intent("3"));
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        CoverinImpute remembered = start(CoverinImpute.class, shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent());
        assertEquals("Genesis 2", title(remembered).getText().toString());
        assertTrue(texts(remembered.findViewById(android.R.id.list)).contains("Sample verse text for Genesis 2:1."));

        // Action "1" posts the daily verse under id 3010.
        new NotificationReceiver().onReceive(app, new Intent("1"));
        Notification daily = shadowOf(notifications).getNotification(3010);
        FirstbOverfl picture = start(FirstbOverfl.class, shadowOf(daily.contentIntent).getSavedIntent());
        // Tapping the picture's text starts the verse's chapter.
        picture.findViewById(R.id.qestabliJeric).performClick();
        Intent chapter = shadowOf(app).getNextStartedActivity();
        CoverinImpute screen = start(CoverinImpute.class, chapter);
        // dailyVerse: chapter count|text|book id|book name|verse|chapter|key|background.
        String[] chosen = prefs.getString("dailyVerse", "").split("\\|");
        int verse = Integer.parseInt(chosen[4]);
        assertEquals(Arrays.asList(Integer.parseInt(chosen[2]), Integer.parseInt(chosen[5]), verse),
                Arrays.asList(chapter.getIntExtra("Book", 0), chapter.getIntExtra("Chap", 0), chapter.getIntExtra("Ver", 0)));
        assertEquals(chosen[3] + " " + chosen[5], title(screen).getText().toString());
        // The verse's row as the adapter draws it: the screen's scroll to it races the verses' loader.
        ListView list = screen.findViewById(android.R.id.list);
        // Verse numbers start at 1 and adapter positions at 0, so verse v is drawn at position v -
        // 1, e.g. verse 3 at position 2.
        assertEquals(screen.getColor(R.color.ltalebeMted), background(list.getAdapter().getView(verse - 1, null, list)));
        // Opening the chapter has removed the daily notification.
        assertNull(shadowOf(notifications).getNotification(3010));
    }

    @Test
    public void tenBacksInARowOfferTheExitDialog() throws Exception {
        // Nine backs on separate screens each finish; backCount is static, so it grows across
        // instances.
        for (int i = 0; i < 9; i++) {
            CoverinImpute screen = Robolectric.buildActivity(CoverinImpute.class, reading(1, i + 1, 50, "Genesis")).setup().get();
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
        // The tenth back in a row shows the exit dialog instead of finishing.
        CoverinImpute last = Robolectric.buildActivity(CoverinImpute.class, reading(1, 10, 50, "Genesis")).setup().get();
        last.onBackPressed();
        assertFalse(last.isFinishing());
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.yes).performClick();
        assertTrue(last.isFinishing());
        // Confirming finishes the screen and resets the count to 0.
        assertEquals(0, AppState.backCount);
    }

    /** isSpeaking has no Robolectric shadow: here the engine speaks from a speak until a stop. */
    @Implements(TextToSpeech.class)
    public static class SpeakingEngine extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            return !isStopped() && !getSpokenTextList().isEmpty();
        }
    }

    /**
     * The extras the screen is opened with: book id, chapter, chapter count, book name, and
     * "nwhetherItham" set to "Chap".
     */
    private Intent reading(int book, int chapter, int count, String name) {
        return new Intent(app, CoverinImpute.class).putExtra("Book", book).putExtra("Chap", chapter)
                .putExtra("ChapQuant", count).putExtra("BookName", name).putExtra("nwhetherItham", "Chap");
    }

    private CoverinImpute read(int book, int chapter, int count, String name) throws InterruptedException {
        return start(CoverinImpute.class, reading(book, chapter, count, name));
    }

    /**
     * Builds the activity through setup, then settles before returning it.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppStart.settle();
        return activity;
    }

    /**
     * Takes the next started intent and checks that it targets CoverinImpute with the given book
     * name, chapter and chapter count.
     */
    private void assertOpened(String book, int chapter, int count) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CoverinImpute.class.getName(), intent.getComponent().getClassName());
        assertEquals(book, intent.getStringExtra("BookName"));
        assertEquals(chapter, intent.getIntExtra("Chap", 0));
        assertEquals(count, intent.getIntExtra("ChapQuant", 0));
    }

    /**
     * Sends a down, two moves at the thirds and an up, 10 ms apart at y 200; 250 to 20 gives x
     * 250, 173.3, 96.7, 20.
     */
    private static void swipe(View list, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float[] xs = {fromX, (2 * fromX + toX) / 3, (fromX + 2 * toX) / 3, toX};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 200, 0));
        }
    }

    /**
     * Opens the row's context menu and returns the newest dialog, which here is that menu.
     */
    private static AlertDialog longPress(ListView list, int position) {
        list.showContextMenuForChild(list.getChildAt(position));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the item whose menu id matches, then settles; fails if no item has that id.
     */
    private static void choose(AlertDialog menu, int id) throws InterruptedException {
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == id) {
                shadowOf(menu).clickOnItem(i);
                AppStart.settle();
                return;
            }
        }
        throw new AssertionError("No menu item " + id);
    }

    /**
     * The chooser carries the send intent in EXTRA_INTENT; that intent's EXTRA_TEXT is returned.
     */
    private static String sent(Intent chooser) {
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static TextView firstVerse(Activity screen) {
        return ((ListView) screen.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.ojosephCreatur);
    }

    private static int background(View row) {
        // Expects a ColorDrawable background; any other drawable fails the cast.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /**
     * Reads only the rows currently laid out as children, not every adapter item.
     */
    private static List<String> verseTexts(ListView list) {
        List<String> verses = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            verses.add(((TextView) list.getChildAt(i).findViewById(R.id.ojosephCreatur)).getText().toString());
        }
        return verses;
    }

    /** The texts of the shown text views under a view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
