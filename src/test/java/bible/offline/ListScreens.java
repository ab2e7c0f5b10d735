package bible.offline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import bible.offline.components.BibleProvider;

/** Drives the verse lists (favourites, highlights, notes) as a user does. Not a test. */
public class ListScreens {

    /** Starts the home screen as a later run would and returns the intent its menu item sends. */
    public static Intent fromHome(int menuId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("BiblePreferences", 0).edit().putInt("numRun", 1).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.settle();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        shadowOf(home).clickMenuItem(menuId);
        return shadowOf(app).getNextStartedActivity();
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        AppStart.settle();
        return screen;
    }

    public static ListView list(Activity screen) {
        return screen.findViewById(R.id.rinsurgKzwih);
    }

    /** Long-presses the list row at position (0 is the header) and picks the menu item. */
    public static void longPress(Activity screen, int position, int itemId) throws Exception {
        AlertDialog menu = contextMenu(screen, position);
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                AppStart.settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static AlertDialog contextMenu(Activity screen, int position) {
        ListView list = list(screen);
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The titles of the menu a long press on the list row at position offers. */
    public static List<String> menuTitles(Activity screen, int position) {
        AlertDialog menu = contextMenu(screen, position);
        List<String> titles = titles(menu);
        menu.dismiss();
        return titles;
    }

    /** The titles of a context menu's items, in order. */
    public static List<String> titles(AlertDialog menu) {
        List<String> titles = new ArrayList<>();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Binds the row shown at one position to the verse at another, as the list does when it reuses a row. */
    public static void reuseRow(Activity screen, int from, int to) {
        ListView list = list(screen);
        list.getAdapter().getView(to, list.getChildAt(from - list.getFirstVisiblePosition()), list);
    }

    /** The shown texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> row(Activity screen, int position) {
        ListView list = list(screen);
        return texts(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Asserts the screen shows the message (a snackbar) from the string resource. */
    public static void assertShows(Activity screen, int message) {
        List<String> shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(screen.getString(message)));
    }

    /** The verse key (`_id`) of a verse, from the chapter the provider lists. */
    public static String verseId(int book, int chapter, int verse) {
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                BibleProvider.getInstance().versUri, null, String.valueOf(chapter), null, String.valueOf(book))) {
            while (rows.moveToNext()) {
                if (rows.getInt(rows.getColumnIndexOrThrow("numero")) == verse) {
                    return rows.getString(rows.getColumnIndexOrThrow("_id"));
                }
            }
        }
        throw new AssertionError("no verse " + book + " " + chapter + ":" + verse);
    }

    /** The screens the options menu items open: class name, or the web section for WebActivity. */
    public static List<String> menuTargets(Activity screen, int... itemIds) {
        Application app = RuntimeEnvironment.getApplication();
        List<String> out = new ArrayList<>();
        for (int id : itemIds) {
            shadowOf(screen).clickMenuItem(id);
            Intent next = shadowOf(app).getNextStartedActivity();
            String name = next.getComponent().getShortClassName();
            out.add(next.hasExtra("whoUrl") ? name + " " + next.getStringExtra("whoUrl") : name);
        }
        return out;
    }
}
