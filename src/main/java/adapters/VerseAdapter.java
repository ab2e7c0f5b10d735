/*
 * Builds the reading screen's verse rows through SimpleCursorAdapter, which still binds the
 * from/to columns itself. newView only adds a ViewHolder tag holding seven of the row's views,
 * looked up once per inflated row, so later code can reach them from the tag instead of searching
 * the row again.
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
 * Verse rows of the reading screen. Each row is tagged with its ViewHolder.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    public VerseAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        View view = super.newView(context, c, parent);
        ViewHolder rowHolder = new ViewHolder();
        // The lookups use fixed resource ids rather than the to array, so a layout without one of
        // these ids leaves that holder field null.
        rowHolder.verseText = view.findViewById(R.id.ojosephCreatur);
        rowHolder.verseNumber = view.findViewById(R.id.prejoiceJudgmen);
        rowHolder.comment = view.findViewById(R.id.part_verse_comment);
        rowHolder.note = view.findViewById(R.id.part_verse_note);
        rowHolder.heading = view.findViewById(R.id.part_verse_heading);
        rowHolder.menuIcon = view.findViewById(R.id.part_verse_menu);
        rowHolder.shareIcon = view.findViewById(R.id.part_verse_share);
        view.setTag(rowHolder);
        return view;
    }

    public static class ViewHolder {
        public TextView verseText;
        public TextView verseNumber;
        public TextView comment;
        public TextView note;
        public TextView heading;
        public ImageView menuIcon;
        public ImageView shareIcon;
    }
}
