/*
 * An enum constant holds the single dialog, so each show first dismisses any earlier picker before
 * building a new one from the part_grid layout. A tap on a cell writes the preference and
 * dismisses the dialog, then hands the book, its chapter count and the chapter to
 * AppHelper.openChapter, so the picker is gone when the reading screen appears.
 */
package modals;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import bible.offline.R;
import helper.AppHelper;

/**
 * Chapter picker of one book: a grid of 1..chapQuant. A picked chapter is saved as the book's
 * last chapter and opened in the reading screen.
 */
public enum ChaptersModal {
    zconductFulfil;

    private Dialog dialog;

    public void show(final Context ctx, final int book, final int chapQuant, final String bookName) {
        close();
        List<String> chapters = new ArrayList<>();
        for (int i = 1; i <= chapQuant; i++) {
            chapters.add(String.valueOf(i));
        }

        View layout = LayoutInflater.from(ctx).inflate(R.layout.part_grid, null);
        GridView grid = layout.findViewById(R.id.part_grid);
        grid.setNumColumns(5);
        grid.setAdapter(new ArrayAdapter<>(ctx, R.layout.ordin_house, R.id.hfewerEdify, chapters));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions start at 0 and chapters at 1: the fifth cell, position 4, is
                // chapter 5.
                int chap = position + 1;
                // The key joins "last" and the book name, so a book named Juan is stored under
                // "lastJuan", and the chapter is saved as a string.
                AppHelper.INSTANCE.getPreferences(ctx).edit().putString("last" + bookName, String.valueOf(chap)).apply();
                close();
                AppHelper.INSTANCE.openChapter(ctx, bookName, chap, book, 0, chapQuant, 0, "Chap");
            }
        });

        dialog = new AlertDialog.Builder(ctx, R.style.jalreadyFooli)
                .setTitle(bookName)
                .setView(layout)
                .setNegativeButton(R.string.part_cancel, null)
                .create();
        dialog.show();
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
