/*
 * Feeds every touch to a GestureDetector and maps finished flings to four hook methods, whose base
 * versions do nothing so that subclasses override them. The axis that moved farther decides
 * between horizontal and vertical. A fling counts only when it travelled more than 100 px and
 * moved faster than 100 px/s along that axis.
 */
package utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reads flings on a list: left = next, right = previous, down = show the controls, up = hide
 * them. onTouch only watches the events and returns false, so clicks, long presses and scrolling
 * still reach the list.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown keeps the detector following the gesture; otherwise
            // onFling would never be called.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // e1 can be null when the detector never saw the down event. Without a start point no
            // direction can be computed.
            if (e1 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // For example, a fling from (300,200) to (150,230) gives diffX −150 and diffY 30, so
            // horizontal wins; at velocityX −800 it calls onSwipeNext. A tie in distance goes to
            // the vertical branch.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (diffX < 0) {
                        onSwipeNext();
                    } else {
                        onSwipePrevious();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                // Screen y grows downward, so a positive diffY is a downward fling.
                if (diffY > 0) {
                    onShowControls();
                } else {
                    onHideControls();
                }
                return true;
            }
            return false;
        }
    }

    public void onSwipeNext() {
    }

    public void onSwipePrevious() {
    }

    public void onShowControls() {
    }

    public void onHideControls() {
    }
}
