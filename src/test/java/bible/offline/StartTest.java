/*
 * Starts the app the way a launcher does and checks where the first run and a later run land.
 * launch() resolves the package's launch intent and builds that activity. While the built screen
 * is finishing, it pops the next started intent and builds that one, returning the first screen
 * that stays. The other test classes use launch() as their entry point, so its behaviour depends
 * on the numRun value they store beforehand.
 */
package bible.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bible.offline.activities.IntroActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the app from the manifest's MAIN/LAUNCHER intent and follows it to the screen that stays. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> screen;
        do {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup();
            AppStart.settle();
        } while (screen.get().isFinishing() && (intent = shadowOf(app).getNextStartedActivity()) != null);
        return screen;
    }

    @Test
    public void firstRunOpensTheIntroALaterRunTheBooks() throws Exception {
        assertTrue(launch().get() instanceof IntroActivity);

        // Setting numRun to 1 makes the same launcher path end on MainActivity instead of the
        // intro.
        RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", 0)
                .edit().putInt("numRun", 1).commit();
        Activity home = launch().get();
        GridView books = home.findViewById(R.id.yoxquhZknwf);
        assertTrue(home instanceof MainActivity);
        assertEquals(66, books.getCount());
        // Grid items are Cursor rows, and the first row's "nombre" column holds Genesis.
        Cursor first = (Cursor) books.getItemAtPosition(0);
        assertEquals("Genesis", first.getString(first.getColumnIndex("nombre")));
    }
}
