/*
 * Builds rows for the saved-verse lists through SimpleCursorAdapter, which still binds the from/to
 * columns. The row kind, fixed at construction, decides which set of resource ids newView reads
 * into the ViewHolder it tags on each new row. The text, verse and chapter views use the same ids
 * for every kind, while the book, comment, extra and icon views come from either the note-row ids
 * or the plain-row ids.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.offline.R;

/**
 * Verse rows of the favourites (kind 0), highlights (kind 1) and notes (kind 2) lists. The kind
 * selects the row the views are looked up in: kinds 0 and 1 use the verse row, kind 2 the note
 * row. Each row is tagged with its ViewHolder.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /**
     * Only compared with 2 in newView, so any other value, not just 0 or 1, takes the plain-row
     * ids.
     */
    private final int mRowKind;

    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int type) {
        super(context, layout, c, from, to, flags);
        mRowKind = type;
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        View view = super.newView(context, c, parent);
        ViewHolder rowHolder = new ViewHolder();
        rowHolder.text = view.findViewById(R.id.ojosephCreatur);
        rowHolder.verse = view.findViewById(R.id.dbecauAngel);
        rowHolder.chapter = view.findViewById(R.id.qheightBeloved);
        // The layout passed to the constructor must match the kind, because a lookup whose id the
        // inflated row lacks leaves that holder field null.
        if (mRowKind == 2) {
            rowHolder.book = view.findViewById(R.id.part_note_book);
            rowHolder.comment = view.findViewById(R.id.part_note_comment);
            rowHolder.extra = view.findViewById(R.id.part_note_extra);
            rowHolder.menuIcon = view.findViewById(R.id.part_note_menu);
            rowHolder.shareIcon = view.findViewById(R.id.part_note_share);
        } else {
            rowHolder.book = view.findViewById(R.id.part_row_book);
            rowHolder.comment = view.findViewById(R.id.part_row_comment);
            rowHolder.extra = view.findViewById(R.id.part_row_extra);
            rowHolder.menuIcon = view.findViewById(R.id.part_row_menu);
            rowHolder.shareIcon = view.findViewById(R.id.part_row_share);
        }
        view.setTag(rowHolder);
        return view;
    }

    public static class ViewHolder {
        public TextView verse;
        public TextView text;
        public TextView comment;
        public TextView extra;
        public TextView chapter;
        public TextView book;
        public ImageView menuIcon;
        public ImageView shareIcon;
    }
}
