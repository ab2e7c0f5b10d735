/*
 * Tests the foreground notification of ToolbarService and the NotificationIntentService that its
 * buttons start. The first test inflates the notification's RemoteViews into a view and clicks
 * each button. For each click it hands the started service intent to NotificationIntentService and
 * checks which activity that starts. The second test opens settings through the service, takes
 * that screen through its whole lifecycle and checks that the next app launch does not reopen
 * settings.
 */
package bible.offline.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bible.offline.MainActivity;
import bible.offline.R;
import bible.offline.StartTest;
import bible.offline.activities.NotesActivity;
import bible.offline.core.SettingsActivity;
import bible.offline.cursedacross.FirstbOverfl;
import bible.offline.cursedacross.NumberYahwehs;

@RunWith(RobolectricTestRunner.class)
public class ToolbarServiceTest {

    @Test
    public void eachToolbarButtonOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ToolbarService service = Robolectric.buildService(ToolbarService.class).create().get();
        Notification toolbar = shadowOf(service).getLastForegroundNotification();
        // apply inflates the RemoteViews with their click intents, so clicking a button fires its
        // pending intent, which Robolectric records as a started service.
        View buttons = toolbar.contentView.apply(app, new FrameLayout(app));

        // Parallel arrays: the button at index i must open the class at index i; two buttons lead
        // to FirstbOverfl.
        int[] ids = {R.id.hunjofHereby, R.id.yrebukReading, R.id.udeadlyAwymp, R.id.ntonguBashan, R.id.uprevaGate, R.id.vmicaiaTrava};
        Class<?>[] screens = {MainActivity.class, NumberYahwehs.class, NotesActivity.class, FirstbOverfl.class, FirstbOverfl.class, SettingsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            buttons.findViewById(ids[i]).performClick();
            Intent tap = shadowOf(app).getNextStartedService();
            // create alone delivers no intent, so onHandleIntent is called directly with the one
            // the button sent.
            Robolectric.buildService(NotificationIntentService.class, tap).create().get().onHandleIntent(tap);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void settingsFromTheToolbarDoesNotComeBackOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("BiblePreferences", 0).edit().putInt("numRun", 8).commit();
        // Runs the service's work on an intent whose action is "Settings".
        Robolectric.buildIntentService(NotificationIntentService.class, new Intent("Settings")).handleIntent();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Settings goes through pause, stop and destroy, so anything it does on leaving happens
        // before the next launch.
        Robolectric.buildActivity(SettingsActivity.class, settings).setup().pause().stop().destroy();

        assertTrue(StartTest.launch().get() instanceof MainActivity);
        // Drains every activity started during the launch; none may be settings.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            assertFalse(next.toString(), next.getComponent() != null
                    && next.getComponent().getClassName().equals(SettingsActivity.class.getName()));
    }
}
