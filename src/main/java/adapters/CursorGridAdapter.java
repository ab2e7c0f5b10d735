package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Grid cells of one bound TextView (book names on the home screen, chapter numbers on the
 * chapter screen). Every cell is tagged with a ViewHolder that holds the first bound view.
 */
public class CursorGridAdapter extends SimpleCursorAdapter {

    private final int mCellTextId;

    public CursorGridAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mCellTextId = to[0];
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        View view = super.newView(context, c, parent);
        ViewHolder cellHolder = new ViewHolder();
        cellHolder.textView = view.findViewById(mCellTextId);
        view.setTag(cellHolder);
        return view;
    }

    public static class ViewHolder {
        public TextView textView;
    }
}
