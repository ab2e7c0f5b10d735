package bible.offline;

/**
 * App state shared by the screens while the process lives.
 */
public class AppState {

    // Reset to 0 by each screen that opens.
    public static int counter;
    // Backs counted on the reading screen; the exit dialog shows at 10.
    public static int backCount;
    // The stored text format (pref "geatenVqrhn") the lists apply to the verse text.
    public static String textFormat;
    // The picture screen was opened from the daily verse.
    public static boolean fromDaily;
    // The reading screen was opened from the daily verse or the reminder.
    public static boolean openedFromReminder;
    // The app carries both ad networks (their stand-ins answer no fill).
    public static boolean admobEnabled = true;
    public static boolean facebookEnabled = true;
    public static boolean inForeground;
    // Orientation of the last reading screen, 0 when none was recorded.
    public static int lastOrientation;
    public static int versesOpened;
}
