/*
 * Lists the books in a two-column grid inside a dialog and, when one is picked, starts the chapter
 * screen for that book. The cursor from getBooks backs the adapter while the dialog lives. It is
 * closed in the dismiss listener, so a pick, Cancel, back and hide all release it. hide runs
 * before show builds a new dialog and before a pick starts its screen.
 */
package overlay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import adapters.CursorGridAdapter;
import bible.offline.R;
import bible.offline.cursedacross.GirlsAbiez;
import helper.BibleDatabase;

/**
 * Book picker shown over the chapter grid. A picked book opens its own chapter grid in place of
 * the current one.
 */
public enum BookOverlay {
    zconductFulfil;

    private Dialog dialog;

    public void show(final Context ctx, int bookId) {
        hide();
        // This cursor must stay open while the grid reads from it; the dismiss listener below is
        // where it is closed.
        final Cursor books = BibleDatabase.getInstance(ctx).getBooks(0, 100);

        View layout = LayoutInflater.from(ctx).inflate(R.layout.part_grid, null);
        final GridView grid = layout.findViewById(R.id.part_grid);
        grid.setNumColumns(2);
        // Single-choice mode is what lets setItemChecked below mark the current book.
        grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // Binds the cursor's nombre column to the text view of each cell.
        CursorGridAdapter bookAdapter = new CursorGridAdapter(ctx, R.layout.fathers_young, books,
                new String[] {"nombre"}, new int[] {R.id.fexaltXubsg}, 0);
        grid.setAdapter(bookAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name comes from the text shown in the cell's view holder, not from the
                // cursor.
                String name = ((CursorGridAdapter.ViewHolder) view.getTag()).textView.getText().toString();
                // Dismissing closes the cursor, so name was read above and id arrives as a
                // parameter; nothing reads the cursor after this line.
                hide();
                Intent intent = new Intent(ctx, GirlsAbiez.class);
                // The adapter's row id is the value that the loop below compares with bookId.
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", name);
                intent.putExtra("Daily", 0);
                intent.putExtra("nwhetherItham", "Overlay");
                // CLEAR_TOP drops the screens above an existing chapter screen, so the new grid
                // takes the place of the current one instead of stacking on it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ctx.startActivity(intent);
            }
        });
        // The current book is checked and scrolled into view.
        for (int i = 0; i < bookAdapter.getCount(); i++) {
            // When no row matches bookId, nothing is checked and the grid opens at the top.
            if (bookAdapter.getItemId(i) == bookId) {
                grid.setItemChecked(i, true);
                grid.setSelection(i);
            }
        }

        dialog = new AlertDialog.Builder(ctx, R.style.jalreadyFooli)
                .setView(layout)
                .setNegativeButton(R.string.part_cancel, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Every way of closing the dialog passes through here, so this listener is the
                // single place the cursor is released.
                books.close();
            }
        });
        dialog.show();
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
