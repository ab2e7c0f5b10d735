/*
 * Robolectric tests for the favourites list, `NumberYahwehs`, using the shared `ListScreens`
 * helpers. Each test starts with Genesis 1:3 favourited, opens the screen from the home menu, and
 * checks the header row, the verse rows, the menu targets and the tap into the reading screen.
 * Long-press actions then remove the favourite, mark the verse with a colour and clear that mark,
 * with the database and the provider's highlight rows checked afterwards. One test checks that a
 * row bound to another verse drops the copy-note item.
 */
package bible.offline.cursedacross;

import static bible.offline.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import bible.offline.R;
import bible.offline.components.BibleProvider;
import helper.AppHelper;
import helper.BibleDatabase;

@RunWith(RobolectricTestRunner.class)
public class NumberYahwehsTest {

    /**
     * The database instance shared by setup and the assertions.
     */
    private BibleDatabase db;
    /**
     * Id of Genesis 1:3, favourited before each test.
     */
    private String genesis13;

    @Before
    public void favouriteGenesis13() {
        db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.open();
        genesis13 = verseId(1, 1, 3);
        // Favouriting is a toggle, so tests that call it again on this id would remove it.
        db.toggleFavorite(genesis13);
    }

    @Test
    public void listsTheFavouritesAndOpensTheTappedVerse() throws Exception {
        // Book 43 is John; with the setup verse, the list has a header plus two verse rows.
        db.toggleFavorite(verseId(43, 3, 1));
        Activity screen = open(NumberYahwehs.class, fromHome(R.id.menu_fav)).get();

        assertEquals(3, list(screen).getCount());
        assertEquals(Arrays.asList("Favourites"), row(screen, 0));
        // Row fields are compared in view order: book, "chapter:", verse, two action labels, then
        // the verse text.
        assertEquals(Arrays.asList("Genesis", "1:", "3", "Share", "More", "Sample verse text for Genesis 1:3."), row(screen, 1).subList(0, 6));
        assertEquals(Arrays.asList("John", "3:", "1", "Share", "More", "Sample verse text for John 3:1."), row(screen, 2).subList(0, 6));
        // Each menu item must start the named activity; the two web entries are told apart by
        // their suffixes.
        assertEquals(Arrays.asList(".activities.NotesActivity", ".cursedacross.PromiseDesert", ".core.SettingsActivity",
                        ".MainActivity", ".activities.WebActivity str", ".activities.WebActivity vid"),
                menuTargets(screen, R.id.menu_notes, R.id.menu_high, R.id.menu_settings, R.id.menu_home, R.id.menu_store, R.id.menu_video));

        // Tapping the verse row opens the reading screen at book 1, chapter 1, verse 3.
        list(screen).getChildAt(1).performClick();
        Intent reading = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CoverinImpute.class.getName(), reading.getComponent().getClassName());
        assertEquals(1, reading.getIntExtra("Book", 0));
        assertEquals(1, reading.getIntExtra("Chap", 0));
        assertEquals(3, reading.getIntExtra("Ver", 0));
    }

    @Test
    public void removingTheLastFavouriteEmptiesTheList() throws Exception {
        Activity screen = open(NumberYahwehs.class, fromHome(R.id.menu_fav)).get();

        // Toggling the only favourite off leaves just the header row and shows the empty-list
        // message.
        longPress(screen, 1, R.id.fav);

        assertFalse(db.isFavorite(genesis13));
        assertEquals(1, list(screen).getCount());
        assertShows(screen, R.string.vplatterWhile);
    }

    @Test
    public void colourSheetMarksTheVerseAndMarkAgainClearsIt() throws Exception {
        Activity screen = open(NumberYahwehs.class, fromHome(R.id.menu_fav)).get();

        longPress(screen, 1, R.id.mark);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.yellow).performClick();
        // Lets the colour choice be written before the highlight row is read.
        bible.offline.AppStart.settle();

        // The provider stores the mark as the decimal string of the colour code, and the row
        // background takes the matching colour value.
        assertEquals(String.valueOf(AppHelper.INSTANCE.getColorCode("nxayiPebfx")), highlightOf(genesis13));
        assertEquals(AppHelper.INSTANCE.getColorValue(screen, "nxayiPebfx"),
                ((ColorDrawable) list(screen).getChildAt(1).getBackground()).getColor());

        // Marking an already marked verse clears the highlight but leaves the verse favourited.
        longPress(screen, 1, R.id.mark);
        assertEquals(null, highlightOf(genesis13));
        assertTrue(db.isFavorite(genesis13));
    }

    @Test
    public void aRowReusedForAVerseWithoutANoteOffersNoNoteToCopy() throws Exception {
        db.toggleFavorite(verseId(1, 1, 2));
        Activity screen = open(NumberYahwehs.class, fromHome(R.id.menu_fav)).get();
        String copyNote = screen.getString(R.string.gstoreIrdym);
        // The copy-note item must be present for the row at first, and absent once the row shows a
        // verse without a note.
        assertTrue(menuTitles(screen, 1).contains(copyNote));

        reuseRow(screen, 1, 2);
        assertFalse(menuTitles(screen, 1).contains(copyNote));
    }

    // The mark the highlights list holds for the verse, or null when it is not there.
    private static String highlightOf(String id) {
        // Walks every highlight row and compares ids one by one; the try block closes the cursor.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(BibleProvider.getInstance().highUri, null, null, null, null)) {
            while (rows.moveToNext()) {
                if (rows.getString(rows.getColumnIndexOrThrow("_id")).equals(id)) {
                    return rows.getString(rows.getColumnIndexOrThrow("mark"));
                }
            }
        }
        return null;
    }
}
