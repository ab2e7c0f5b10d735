/*
 * Handles taps on the toolbar notification's buttons. The intent action names the button; it is
 * logged to analytics and stored under "ExtraData" in preferences, where null is stored if the
 * intent is null. When the lock is enabled and the app is not unlocked, every action is sent to
 * LockActivity with the action attached. Otherwise the action picks the screen to open, and
 * "Daily" copies a stored verse list into extras. The chosen activity is started as a new task.
 */
package bible.offline.components;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import bible.offline.MainActivity;
import bible.offline.activities.NotesActivity;
import bible.offline.cursedacross.CoverinImpute;
import bible.offline.cursedacross.FirstbOverfl;
import bible.offline.cursedacross.NumberYahwehs;
import bible.offline.screens.LockActivity;
import bible.offline.core.SettingsActivity;

import java.util.ArrayList;

import helper.Analytics;
import helper.AppHelper;

public class NotificationIntentService extends IntentService {

    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;

    public NotificationIntentService() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        final Context context = getApplicationContext();
        String extraData = null;
        Intent screenIntent = null;

        if (intent != null) {
            extraData = intent.getAction();
            analytics.logEvent(context, "Toolbar", "Action", extraData);
        }

        // Save in preferences extra data
        appHelper.getPreferences(context).edit().putString("ExtraData", extraData).apply();

        if (extraData != null) {
            // The lock check comes before the switch, so no screen opens while the app is locked.
            // LockActivity receives the original action in "Action".
            if (!appHelper.isUnlocked(context) && appHelper.isLockEnabled(context)) {
                screenIntent = new Intent(context, LockActivity.class);
                screenIntent.putExtra("Action", extraData);
            } else {

                // An action not listed here leaves screenIntent null, so nothing is started.
                // "Random" and "Daily" open the same screen, and only "Daily" adds extras.
                switch (extraData) {
                    case "Remember":
                        screenIntent = new Intent(context, CoverinImpute.class);
                        break;

                    case "Random":
                        screenIntent = new Intent(context, FirstbOverfl.class);
                        break;

                    case "Bible":
                        screenIntent = new Intent(context, MainActivity.class);
                        break;

                    case "Favorites":
                        screenIntent = new Intent(context, NumberYahwehs.class);
                        break;

                    case "Notes":
                        screenIntent = new Intent(context, NotesActivity.class);
                        break;

                    case "Daily":
                        screenIntent = new Intent(context, FirstbOverfl.class);
                        // The list is read by position: 0 chapter count, 1 text, 2 book id, 3 book
                        // name, 4 verse, 5 chapter, 7 image number. Index 6 is never read. A
                        // non-empty list with fewer than 8 entries throws
                        // IndexOutOfBoundsException, and a non-numeric entry throws
                        // NumberFormatException. An empty list opens the screen with no extras.
                        ArrayList<String> dailyFields = appHelper.readList(context, "dailyVerse");
                        if (dailyFields.size() > 0) {
                            int chapQuant = Integer.parseInt(dailyFields.get(0));
                            String textString = dailyFields.get(1);
                            int bookId = Integer.parseInt(dailyFields.get(2));
                            String bookName = dailyFields.get(3);
                            int verse = Integer.parseInt(dailyFields.get(4));
                            int chapter = Integer.parseInt(dailyFields.get(5));
                            int imageNum = Integer.parseInt(dailyFields.get(7));
                            screenIntent.putExtra("ChapQuant", chapQuant);
                            screenIntent.putExtra("v_text", textString);
                            screenIntent.putExtra("b_name", bookName);
                            screenIntent.putExtra("v_number", verse);
                            screenIntent.putExtra("c_number", chapter);
                            screenIntent.putExtra("b_id", bookId);
                            screenIntent.putExtra("imgBg", imageNum);
                            // Tags the launch with the value "Daily" under this key, so the screen
                            // can tell it came from the daily button.
                            screenIntent.putExtra("nwhetherItham", "Daily");
                        }
                        break;

                    case "Settings":
                        screenIntent = new Intent(context, SettingsActivity.class);
                        break;
                }
            }

            if (screenIntent != null) {
                // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP brings
                // an existing instance of the target forward and removes the activities above it.
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(screenIntent);
            }
        }

    }


}
