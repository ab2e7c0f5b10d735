/*
 * Robolectric tests for the highlights list, `PromiseDesert`, using the shared `ListScreens`
 * helpers. Each test starts with Genesis 1:5 marked in one colour, then checks the header, the
 * coloured verse row, the menu targets and the tap into the reading screen. Long-press actions
 * then favourite the verse, which keeps it listed, and clear its mark, which empties the list. One
 * test checks that a row bound to another verse drops the copy-note item.
 */
package bible.offline.cursedacross;

import static bible.offline.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import bible.offline.R;
import helper.AppHelper;
import helper.BibleDatabase;

@RunWith(RobolectricTestRunner.class)
public class PromiseDesertTest {

    /**
     * The database used for setup and for checking favourites.
     */
    private BibleDatabase db;
    /**
     * Id of Genesis 1:5, highlighted before each test.
     */
    private String genesis15;

    @Before
    public void markGenesis15() {
        db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        genesis15 = verseId(1, 1, 5);
        // The mark is stored as the colour code for this name; the row background must show that
        // colour's value.
        db.setMark(genesis15, AppHelper.INSTANCE.getColorCode("sgrzwSapph"));
    }

    @Test
    public void listsTheHighlightsInTheirColourAndOpensTheTappedVerse() throws Exception {
        Activity screen = open(PromiseDesert.class, fromHome(R.id.menu_high)).get();

        // One header row plus the single highlighted verse.
        assertEquals(2, list(screen).getCount());
        assertEquals(Arrays.asList("Highlights"), row(screen, 0));
        assertEquals(Arrays.asList("Genesis", "1:", "5", "Share", "More", "Sample verse text for Genesis 1:5."), row(screen, 1));
        assertEquals(AppHelper.INSTANCE.getColorValue(screen, "sgrzwSapph"),
                ((ColorDrawable) list(screen).getChildAt(1).getBackground()).getColor());
        assertEquals(Arrays.asList(".cursedacross.NumberYahwehs", ".activities.NotesActivity", ".core.SettingsActivity",
                        ".MainActivity", ".activities.WebActivity str", ".activities.WebActivity vid"),
                menuTargets(screen, R.id.menu_fav, R.id.menu_notes, R.id.menu_settings, R.id.menu_home, R.id.menu_store, R.id.menu_video));

        list(screen).getChildAt(1).performClick();
        Intent reading = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CoverinImpute.class.getName(), reading.getComponent().getClassName());
        assertEquals(Arrays.asList(1, 1, 5), Arrays.asList(reading.getIntExtra("Book", 0),
                reading.getIntExtra("Chap", 0), reading.getIntExtra("Ver", 0)));
    }

    @Test
    public void favouriteAddsTheVerseAndClearingTheMarkEmptiesTheList() throws Exception {
        Activity screen = open(PromiseDesert.class, fromHome(R.id.menu_high)).get();

        // Favouriting does not remove a highlight, so the list still holds two rows.
        longPress(screen, 1, R.id.fav);
        assertTrue(db.isFavorite(genesis15));
        assertEquals(2, list(screen).getCount());

        // Marking again clears the highlight, leaving only the header and the empty-list message.
        longPress(screen, 1, R.id.mark);
        assertEquals(1, list(screen).getCount());
        assertShows(screen, R.string.ndiligenMonthl);
    }

    @Test
    public void aRowReusedForAVerseWithoutABookmarkOffersNoBookmarkToCopy() throws Exception {
        // A second highlighted verse gives the list a second verse row for the reused-row check.
        db.setMark(verseId(1, 1, 2), AppHelper.INSTANCE.getColorCode("sgrzwSapph"));
        Activity screen = open(PromiseDesert.class, fromHome(R.id.menu_high)).get();
        String copyNote = screen.getString(R.string.gstoreIrdym);
        assertTrue(menuTitles(screen, 1).contains(copyNote));

        reuseRow(screen, 1, 2);
        assertFalse(menuTitles(screen, 1).contains(copyNote));
    }
}
