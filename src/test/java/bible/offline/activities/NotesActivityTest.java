/*
 * Drives the notes list the way a user does: it opens it from the home menu, reads rows, taps a
 * verse and long-presses rows for the note, colour and favourite actions. The seeded data yields
 * four notes under a header row. Row 1 is Genesis 1:2 and row 2 is book 39, chapter 4, verse 6.
 * Each note edit goes through a dialog whose buttons restart the screen with a new intent.
 * answer() delivers that intent to the same controller so the list refreshes in place. Later steps
 * read the changes the earlier steps made.
 */
package bible.offline.activities;

import static bible.offline.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import bible.offline.AppStart;
import bible.offline.R;
import bible.offline.cursedacross.CoverinImpute;
import helper.AppHelper;
import helper.BibleDatabase;

@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {

    @Test
    public void listsTheNotesWithTheirDateAndOpensTheTappedVerse() throws Exception {
        NotesActivity screen = open(NotesActivity.class, fromHome(R.id.menu_notes)).get();

        // Five rows are the header at position 0 plus four notes.
        assertEquals(5, list(screen).getCount());
        assertEquals(Arrays.asList("Notes"), row(screen, 0));
        // Only the first eight texts are compared, because the row shows more texts after the
        // date.
        assertEquals(Arrays.asList("Genesis", "1:", "2", "Share", "More", "Sample verse text for Genesis 1:2.",
                "Sample note on Genesis 1:2.", "2024-01-01"), row(screen, 1).subList(0, 8));
        // Each expected entry is the started intent's short class name, with whoUrl appended for
        // the two WebActivity items.
        assertEquals(Arrays.asList(".cursedacross.NumberYahwehs", ".cursedacross.PromiseDesert", ".core.SettingsActivity",
                        ".MainActivity", ".activities.WebActivity str", ".activities.WebActivity vid"),
                menuTargets(screen, R.id.menu_fav, R.id.menu_high, R.id.menu_settings, R.id.menu_home, R.id.menu_store, R.id.menu_video));

        // Child 2 is the second note, because child 0 is the header and the list starts
        // unscrolled.
        list(screen).getChildAt(2).performClick();
        Intent reading = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CoverinImpute.class.getName(), reading.getComponent().getClassName());
        assertEquals(Arrays.asList(39, 4, 6), Arrays.asList(reading.getIntExtra("Book", 0),
                reading.getIntExtra("Chap", 0), reading.getIntExtra("Ver", 0)));
    }

    @Test
    public void editedNoteShowsAndDeletedNoteGoes() throws Exception {
        ActivityController<NotesActivity> controller = open(NotesActivity.class, fromHome(R.id.menu_notes));
        NotesActivity screen = controller.get();

        // Long-pressing the first note and picking its note item opens the editor pre-filled with
        // the stored text.
        longPress(screen, 1, R.id.note);
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = note.findViewById(R.id.part_note_edit);
        assertEquals("Sample note on Genesis 1:2.", text.getText().toString());
        text.setText("My own note");
        answer(controller, note, DialogInterface.BUTTON_POSITIVE);
        // The saved text appears in the same row after the screen is re-delivered, and the save
        // message shows as a snackbar.
        assertTrue(row(screen, 1).contains("My own note"));
        assertShows(screen, R.string.acaptiOhmcs);

        longPress(screen, 1, R.id.note);
        // The negative button deletes the note. The count drops from 5 to 4 and Malachi moves up
        // to position 1.
        answer(controller, (AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, list(screen).getCount());
        assertEquals("Malachi", row(screen, 1).get(0));
        assertShows(screen, R.string.zmedebaCharge);

        // Saving an empty text removes the note, as Delete does.
        longPress(screen, 1, R.id.note);
        note = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.part_note_edit)).setText("");
        answer(controller, note, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, list(screen).getCount());
        assertShows(screen, R.string.zmedebaCharge);
    }

    @Test
    public void colourSheetMarksTheVerseAndFavouriteAddsIt() throws Exception {
        NotesActivity screen = open(NotesActivity.class, fromHome(R.id.menu_notes)).get();
        BibleDatabase db = BibleDatabase.getInstance(screen);
        // The key is read from the provider rather than written out, so it matches whatever id the
        // data uses.
        String id = verseId(39, 4, 6);

        // Row 2 is the Malachi 4:6 note. Its colour sheet is a separate dialog, and picking green
        // closes it before the favourite item is pressed.
        longPress(screen, 2, R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        AppStart.settle();
        longPress(screen, 2, R.id.fav);

        assertTrue(db.isFavorite(id));
        // The highlight query's first row must be this verse. try-with-resources closes the cursor
        // even if an assertion fails.
        try (android.database.Cursor rows = db.getHighlights()) {
            assertTrue(rows.moveToFirst());
            assertEquals(id, rows.getString(rows.getColumnIndexOrThrow("_id")));
            // The mark column holds the colour code as text. Green is expected to store the value
            // getColorCode returns for "bcbywnFollowe".
            assertEquals(String.valueOf(AppHelper.INSTANCE.getColorCode("bcbywnFollowe")), rows.getString(rows.getColumnIndexOrThrow("mark")));
        }
    }

    // Presses a NoteModal button and delivers the screen it re-opens, as the system does for the
    // single-top screen on top.
    private static void answer(ActivityController<NotesActivity> controller, AlertDialog note, int button) throws Exception {
        // The button click posts work to the main looper. Idling it runs that work, so the restart
        // intent is in the queue before it is read.
        note.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // newIntent() hands the intent to the existing activity rather than building a new one.
        // After that, the 300 ms idle runs delayed tasks the refresh posted, such as the message.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppStart.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
