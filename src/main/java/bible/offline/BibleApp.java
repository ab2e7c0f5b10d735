package bible.offline;

import android.app.Application;
import android.content.Context;

public class BibleApp extends Application {

    // The translation chosen in the preferences (MainActivity sets it).
    public static String translation;

    private static BibleApp instance;

    // The permission step an intro slide recorded, for the next slide to apply (0 = none).
    private int pendingAction = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BibleApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public int getPendingAction() {
        return pendingAction;
    }

    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }
}
