/*
 * Shows one note editor at a time for a verse. show first closes any open dialog, reads the note
 * through BibleDatabase and fills the editor with it. Save and Delete write the database, then
 * deliver maps the origin to a screen class and starts it with the result code. The one enum
 * constant holds the shown dialog in a field that show and close share, so close has to run before
 * that field is reassigned.
 */
package modals;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import bible.offline.R;
import bible.offline.activities.NotesActivity;
import bible.offline.cursedacross.CoverinImpute;
import bible.offline.cursedacross.NumberYahwehs;
import bible.offline.cursedacross.PromiseDesert;
import helper.BibleDatabase;

/**
 * Note of one verse, shown for editing. Saving or deleting writes the database and re-delivers
 * the screen that opened it with "nwhetherItham" 1 (saved) or 2 (deleted), so its onNewIntent
 * reloads the list and shows the message. Origins: 0 reading screen, 1 favourites, 2 notes,
 * 3 highlights.
 */
public enum NoteModal {
    zconductFulfil;

    private Dialog dialog;

    public void show(final Context ctx, final int verseId, final int origin) {
        // With only one field for the dialog, skipping this dismiss would leave the earlier dialog
        // on screen where close can no longer reach it.
        close();
        final BibleDatabase db = BibleDatabase.getInstance(ctx);
        // Null when the verse has no note; the editor then starts empty and, below, no Delete
        // button is added.
        String noteText = db.getNoteText(verseId);

        View layout = LayoutInflater.from(ctx).inflate(R.layout.part_note, null);
        final EditText noteEdit = layout.findViewById(R.id.part_note_edit);
        if (noteText != null) {
            noteEdit.setText(noteText);
            // Puts the caret after the last character, so typing adds to the end of the existing
            // note.
            noteEdit.setSelection(noteText.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.jalreadyFooli)
                .setTitle(R.string.part_note_title)
                .setView(layout)
                .setPositiveButton(R.string.part_note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The text is compared exactly and not trimmed, so a note of only spaces
                        // counts as text and is saved.
                        String text = noteEdit.getText().toString();
                        // An empty text is no note: it removes the note, as Delete does.
                        if (text.equals("")) {
                            db.deleteNote(verseId);
                            deliver(ctx, origin, 2);
                        } else {
                            db.saveNote(verseId, text);
                            deliver(ctx, origin, 1);
                        }
                    }
                })
                .setNeutralButton(R.string.part_cancel, null);
        // Delete appears only for an existing note; for a new note, saving an empty text is the
        // only way to reach result 2.
        if (noteText != null) {
            builder.setNegativeButton(R.string.part_note_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    db.deleteNote(verseId);
                    deliver(ctx, origin, 2);
                }
            });
        }
        dialog = builder.create();
        dialog.show();
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when a button has already dismissed the dialog, so no finished dialog is
        // kept.
        dialog = null;
    }

    private void deliver(Context ctx, int origin, int result) {
        Class<?> screen;
        // Origins 1 to 3 each pick their own screen, and 0 or any other value falls to the default
        // class. For example, origin 2 with result 1 starts NotesActivity with nwhetherItham 1.
        switch (origin) {
            case 1:
                screen = NumberYahwehs.class;
                break;
            case 2:
                screen = NotesActivity.class;
                break;
            case 3:
                screen = PromiseDesert.class;
                break;
            default:
                screen = CoverinImpute.class;
                break;
        }
        Intent intent = new Intent(ctx, screen);
        intent.putExtra("nwhetherItham", result);
        // CLEAR_TOP removes the screens above the target, and SINGLE_TOP hands the intent to the
        // running instance's onNewIntent instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }
}
