/*
 * Robolectric tests that open web screens as a user would: they pick an item in the home screen's
 * options menu, then build WebActivity from the intent that choice started. The first test checks
 * the title in the action bar's custom view and the URL the page loaded. It then shows how the
 * page's visibility follows a failed load and then a successful one through the WebViewClient's
 * callbacks. The second test removes the active network before opening the store item, then checks
 * that no URL is loaded and that a message is shown somewhere in the window.
 */
package bible.offline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import bible.offline.MainActivity;
import bible.offline.R;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * The test application, used both to read the expected strings and to reach Robolectric's
     * record of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theVideoSectionLoadsItsPageUnderItsTitle() {
        WebActivity screen = openFromHome(R.id.menu_video);
        TextView title = screen.getSupportActionBar().getCustomView().findViewById(R.id.pjosiaXryso);
        assertEquals(app.getString(R.string.ffiercePqmui), title.getText().toString());
        WebView page = screen.findViewById(R.id.qstaffSeeks);
        // The expected URL is the base string resource with "vid/" appended.
        assertEquals(app.getString(R.string.btreatedPeoples) + "vid/", shadowOf(page).getLastLoadedUrl());

        // A failed load hides the page; the next load that succeeds shows it again.
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The callbacks reuse the URL the screen loaded, so they describe the same page.
        String url = shadowOf(page).getLastLoadedUrl();
        client.onPageStarted(page, url, null);
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", url);
        client.onPageFinished(page, url);
        // The page stays invisible even though a finish follows the error, as a real WebView
        // reports the finish after an error.
        assertEquals(View.INVISIBLE, page.getVisibility());
        client.onPageStarted(page, url, null);
        client.onPageFinished(page, url);
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void offlineTheStoreShowsItsMessageAndLoadsNothing() {
        // A null active network means no connection; it is set before the screen is built so the
        // screen sees no network from the start.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WebActivity screen = openFromHome(R.id.menu_store);
        // Runs the work posted to the main thread during startup before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = screen.getSupportActionBar().getCustomView().findViewById(R.id.pjosiaXryso);
        assertEquals(app.getString(R.string.isealedPaths), title.getText().toString());
        assertNull(shadowOf((WebView) screen.findViewById(R.id.qstaffSeeks)).getLastLoadedUrl());
        assertTrue(shows(screen.getWindow().getDecorView(), app.getString(R.string.dbywdrEyewitn)));
    }

    /**
     * Builds the home screen and clears earlier started intents, so the next one recorded is the
     * menu's. It then selects the item and builds WebActivity from that intent through setup,
     * which runs it to the resumed state.
     */
    private WebActivity openFromHome(int item) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        home.onOptionsItemSelected(new RoboMenuItem(item));
        return Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly; visibility is not checked.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
