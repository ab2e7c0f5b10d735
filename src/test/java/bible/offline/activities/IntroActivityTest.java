/*
 * Walks the first-start pages with their button and checks which pages appear under different
 * environment setups. walk() records each visible page as "title/button label" and presses the
 * button. It then drains the started-activity queue for the MainActivity intent the last page
 * sends. Granted permissions, the overlay setting, the "find" preference, the device manufacturer
 * and a resolvable autostart activity change which pages appear, so the expected lists differ
 * between the two tests.
 */
package bible.offline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bible.offline.AppStart;
import bible.offline.MainActivity;
import bible.offline.R;
import bible.offline.StartTest;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The titles and button labels of the pages, reached with the button, and the screen it then opens. */
    private static Intent walk(IntroActivity intro, List<String> seen) throws Exception {
        ViewPager pager = intro.findViewById(R.id.gappeareMighty);
        TabLayout tabs = intro.findViewById(R.id.tabs);
        TextView button = intro.findViewById(R.id.button);
        // Each page has exactly one tab, so the selected tab position can track the page index
        // below.
        assertEquals(pager.getAdapter().getCount(), tabs.getTabCount());
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            assertEquals(page, tabs.getSelectedTabPosition());
            for (Fragment slide : intro.getSupportFragmentManager().getFragments()) {
                // A ViewPager adapter keeps neighbouring pages alive as fragments but marks only
                // the current one menu-visible, so exactly that page is recorded.
                if (slide.isMenuVisible())
                    seen.add(((TextView) slide.getView().findViewById(R.id.mangryRebelli)).getText() + "/" + button.getText());
            }
            button.performClick();
            AppStart.settle();
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents with no component compare as null and are skipped. A null result means the
            // pages never opened home.
            if (MainActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()))
                return started;
        }
        return null;
    }

    @Test
    public void firstStartShowsTheMissingStepsAndFinishesHome() throws Exception {
        IntroActivity intro = (IntroActivity) StartTest.launch().get();
        List<String> seen = new ArrayList<>();
        Intent home = walk(intro, seen);
        // In the default environment nothing is granted, so the location, phone state and overlay
        // pages all appear before the final Finish page.
        assertEquals(Arrays.asList("Welcome/Next", "Location/Next", "Phone state/Next",
                "Display over other apps/Next", "All set/Finish"), seen);
        assertEquals("IntroActivity", home.getStringExtra("nwhetherItham"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void pagesFollowTheGrantsTheSettingsAndTheDevice() throws Exception {
        // Phone state is granted and overlays are allowed, so those pages drop out. The
        // manufacturer and the registered autostart activity add the Autostart and background
        // pages. With "find" stored as 0, no Location page is shown either.
        app.getSharedPreferences("BiblePreferences", 0).edit().putInt("find", 0).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));

        List<String> seen = new ArrayList<>();
        walk((IntroActivity) StartTest.launch().get(), seen);
        assertEquals(Arrays.asList("Welcome/Next", "Autostart/Next", "Start in the background/Next",
                "All set/Finish"), seen);
    }
}
