/*
 * Robolectric tests for the chapter grid, `GirlsAbiez`. They walk from the home book grid through
 * a book's chapter grid into the reading screen and check the chapter count, the verse rows, and
 * the last-chapter preference the grid saves. A second test checks that a saved last chapter is
 * shown checked with its own cell background. It also checks the home menu item, and that the
 * title bar opens a 66-book picker dialog whose choice starts a grid for the picked book. The
 * `title` and `find` helpers are package-visible static lookups into the action bar and the view
 * tree.
 */
package bible.offline.cursedacross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bible.offline.AppStart;
import bible.offline.MainActivity;
import bible.offline.R;

@RunWith(RobolectricTestRunner.class)
public class GirlsAbiezTest {

    /**
     * The Robolectric application whose preferences and started-activity queue the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // Home, a book, its chapter grid, a chapter, its verses.
    @Test
    public void readsAChapterChosenFromHome() throws Exception {
        MainActivity home = start(MainActivity.class, new Intent(app, MainActivity.class));
        GridView books = home.findViewById(R.id.yoxquhZknwf);
        // Position 0 of the home grid is the first book, Genesis, which has 50 chapters.
        books.performItemClick(books.getChildAt(0), 0, books.getItemIdAtPosition(0));

        GirlsAbiez grid = start(GirlsAbiez.class, shadowOf(app).getNextStartedActivity());
        GridView chapters = grid.findViewById(R.id.boipnRepaire);
        assertEquals(50, chapters.getCount());
        // Position 1 is chapter 2; the grid saves it as the string "2" under "lastGenesis" before
        // starting the reading screen.
        chapters.performItemClick(chapters.getChildAt(1), 1, chapters.getItemIdAtPosition(1));
        assertEquals("2", app.getSharedPreferences("BiblePreferences", 0).getString("lastGenesis", null));

        CoverinImpute reading = start(CoverinImpute.class, shadowOf(app).getNextStartedActivity());
        assertEquals("Genesis 2", title(reading).getText().toString());
        ListView verses = reading.findViewById(android.R.id.list);
        // The seeded Genesis 2 has 10 verses, each row showing its number and its text.
        assertEquals(10, verses.getCount());
        View first = verses.getChildAt(0);
        assertEquals("1", ((TextView) first.findViewById(R.id.prejoiceJudgmen)).getText().toString());
        assertEquals("Sample verse text for Genesis 2:1.",
                ((TextView) first.findViewById(R.id.ojosephCreatur)).getText().toString());
    }

    @Test
    public void marksTheLastChapterAndOffersTheBooksAndHome() throws Exception {
        // A saved last chapter of "3" must show as the checked position 2, because positions count
        // from zero.
        app.getSharedPreferences("BiblePreferences", 0).edit().putString("lastExodus", "3").commit();
        GirlsAbiez grid = start(GirlsAbiez.class, new Intent(app, GirlsAbiez.class)
                .putExtra("Book", 2).putExtra("BookName", "Exodus").putExtra("nwhetherItham", "Main"));
        GridView chapters = grid.findViewById(R.id.boipnRepaire);
        assertEquals(40, chapters.getCount());
        assertEquals(2, chapters.getCheckedItemPosition());
        // The checked cell and an unchecked cell are told apart by the drawable resource their
        // background was created from.
        assertEquals(R.drawable.doubtle_these, cellBackground(chapters, 2));
        assertEquals(R.drawable.gladnes_whateve, cellBackground(chapters, 1));

        ActionMenuView bar = find(grid.getWindow().getDecorView(), ActionMenuView.class);
        assertTrue(bar.getMenu().findItem(R.id.menu_home).isVisible());
        assertTrue(shadowOf(grid).clickMenuItem(R.id.menu_home));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Tapping the custom title opens the book picker; `settle()` lets the dialog finish
        // showing.
        title(grid).performClick();
        AppStart.settle();
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        GridView bookGrid = overlay.findViewById(R.id.part_grid);
        assertEquals(66, bookGrid.getCount());
        // Exodus, the second book, is the checked entry at position 1.
        assertEquals(1, bookGrid.getCheckedItemPosition());
        // Picking Genesis starts a new chapter grid for it and dismisses the dialog.
        shadowOf(bookGrid).performItemClick(0);
        Intent genesis = shadowOf(app).getNextStartedActivity();
        assertEquals(GirlsAbiez.class.getName(), genesis.getComponent().getClassName());
        assertEquals("Genesis", genesis.getStringExtra("BookName"));
        assertFalse(overlay.isShowing());
    }

    private int cellBackground(GridView grid, int position) {
        View cell = grid.getChildAt(position).findViewById(R.id.hfewerEdify);
        // Returns the resource id the cell background was inflated from, so tests compare ids
        // rather than drawable objects.
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    /**
     * Builds the activity through its full lifecycle, then waits for the app's background work.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppStart.settle();
        return activity;
    }

    static TextView title(androidx.appcompat.app.AppCompatActivity activity) {
        // The title text view lives inside the support action bar's custom view, not in the
        // activity's content layout.
        return activity.getSupportActionBar().getCustomView().findViewById(R.id.pjosiaXryso);
    }

    /**
     * Depth-first search that returns the first view of the given type in pre-order, checking the
     * view itself first and returning null when none matches.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
