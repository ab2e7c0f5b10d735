package helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * No analytics service exists here: every event and screen is written to the log.
 */
public enum Analytics {
    INSTANCE;

    private static final String TAG = "Analytics";

    public void logEvent(Context context, String category, String action, String label) {
        Log.d(TAG, "Event: " + category + " / " + action + " / " + label);
    }

    public void logScreen(Activity activity, String screen) {
        Log.d(TAG, "Screen: " + screen);
    }
}
