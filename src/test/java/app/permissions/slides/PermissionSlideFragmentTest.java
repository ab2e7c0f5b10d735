/*
 * Robolectric tests that step through the intro's permission slides. setUp fakes the vendor and
 * registers the autostart screen. next presses the forward button and returns the slide now shown,
 * and tap presses that slide's action button. Results are read from the shadows' permission
 * requests, started activities and toasts, from the shared preferences, and from log lines under
 * the Analytics tag. Each test starts from the first slide, so the number of next calls decides
 * which slide it reaches.
 */
package app.permissions.slides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import bible.offline.AppStart;
import bible.offline.R;
import bible.offline.StartTest;
import bible.offline.activities.IntroActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionSlideFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);
    /**
     * The component that the autostart slide is expected to open, checked by its exact package and
     * class.
     */
    private static final ComponentName AUTOSTART = new ComponentName("com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity");
    private IntroActivity intro;

    /** A first start on a Xiaomi device with an autostart screen and nothing granted: all seven slides. */
    @Before
    public void startOnAXiaomi() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        // Without this entry the package manager would resolve no autostart screen.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(AUTOSTART);
        intro = (IntroActivity) StartTest.launch().get();
        // Drops the activities started during launch, so later reads see only the ones the slides
        // start.
        shadowOf(app).clearNextStartedActivities();
    }

    private Fragment next() throws Exception {
        intro.findViewById(R.id.button).performClick();
        // Settling lets the page change finish before the current slide is looked up.
        AppStart.settle();
        for (Fragment slide : intro.getSupportFragmentManager().getFragments()) {
            // The first fragment whose menu is visible is taken as the slide on screen; null is
            // returned if none is visible.
            if (slide.isMenuVisible())
                return slide;
        }
        return null;
    }

    private static void tap(Fragment slide) throws Exception {
        slide.getView().findViewById(R.id.afloweHonor).performClick();
        AppStart.settle();
    }

    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // Compares the whole message, so a log line with anything after the event name does
            // not count.
            if (item.msg.equals("Event: " + event))
                return true;
        }
        return false;
    }

    @Test
    public void phoneStateAndOverlaySlidesAskAndReportTheAnswer() throws Exception {
        next();
        tap(next());
        ShadowActivity.PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // Answers the recorded request with a denial, as the system dialog would. The log and
        // toast checked next come from that answer.
        intro.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(logged("Permission / State / Denied"));
        assertEquals(app.getString(R.string.yseedLemue), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tap(next());
        Intent overlay = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay settings screen is addressed to this app through a package: URI.
        assertEquals("package:bible.offline", overlay.getDataString());
        // Clears the denial toast, so the next check can only pass on a toast from the cancelled
        // overlay result.
        ShadowToast.reset();
        shadowOf(intro).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.yseedLemue), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vendorSlidesOpenTheirScreensAndTheLastOneOptsOut() throws Exception {
        // Three presses pass the earlier slides, so the fourth next, inside tap, lands on the
        // autostart slide.
        next();
        next();
        next();
        // The autostart screen opens on the tap, the overlay screen (the step of the slide left
        // behind) on moving on; the last started comes first.
        tap(next());
        assertEquals(AUTOSTART, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        // The step is recorded in two stores: BiblePreferences, and the default preferences behind
        // the settings switch.
        assertEquals(1, prefs.getInt("chinesePermission", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_perm_autostart", false));

        tap(next());
        Intent xiaomi = shadowOf(app).getNextStartedActivity();
        // The vendor's permission editor is reached by action plus a package-name extra, not by a
        // component.
        assertEquals("miui.intent.action.APP_PERM_EDITOR", xiaomi.getAction());
        assertEquals("bible.offline", xiaomi.getStringExtra("extra_pkgname"));
        assertEquals(1, prefs.getInt("xiaomiPermission", 0));

        // One more next reaches the last slide, whose opt-out text is checked before it is
        // clicked.
        TextView never = next().getView().findViewById(R.id.qokeaqConte);
        assertEquals(app.getString(R.string.rraisesShulam), never.getText().toString());
        never.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling after the confirm lets the preference write and the log line land before they
        // are checked.
        AppStart.settle();
        assertTrue(prefs.getBoolean("neverPermissions", false));
        assertTrue(logged("Intro / Click / Never permissions"));
    }
}
