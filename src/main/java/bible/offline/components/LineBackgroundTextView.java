/*
 * Paints a black box at alpha 200 behind each laid-out line before the normal text drawing, so
 * text sits on per-line bars instead of one solid block. Nothing is painted until a layout exists.
 */
package bible.offline.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineBackgroundTextView extends AppCompatTextView {

    public LineBackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Draws a translucent black box behind every line of text
    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            Rect r = new Rect();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // An alpha of 200 out of 255 makes the box about 78% opaque.
            paint.setAlpha(200);

            for (int i = 0; i < lineCount; i++) {
                r.top = getLayout().getLineTop(i);
                // Widens each box by 10 pixels on both the left and right side of the line's text
                // extent.
                r.left = (int)(getLayout().getLineLeft(i) - 10);
                r.right = (int)getLayout().getLineRight(i) + 10;
                // Removes the extra line spacing from the bottom of every line except the last, so
                // a visible gap stays between stacked boxes.
                r.bottom = (int)(getLayout().getLineBottom(i) - (i + 1 == lineCount ? 0.0F : getLayout().getSpacingAdd()));

                canvas.drawRect(r, paint);
            }
        }

        // Called after the boxes are drawn so the text is painted on top of them.
        super.draw(canvas);
    }

}
