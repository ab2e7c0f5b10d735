/*
 * Covers buying and managing the ad-free subscription from two sides. First, with no billing under
 * Robolectric, the screen reached from the home menu shows the atimnahMwvez toast. Buy stays
 * disabled and stores nothing, and manage opens the store's subscription page only while a network
 * is active. The settings preference pref_subscribe leads to the same screen. Second,
 * onProductPurchased is fed hand-built PurchaseInfo objects. A product with a signature that fails
 * is ignored. The reserved test product is accepted with an empty signature: it sets isPurchased,
 * stores an encoded record and shows the restart dialog.
 */
package bible.offline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import androidx.preference.PreferenceFragmentCompat;

import com.anjlab.android.iab.v3.PurchaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bible.offline.AppStart;
import bible.offline.MainActivity;
import bible.offline.R;
import bible.offline.core.SettingsActivity;
import helper.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);

    @Test
    public void withoutBillingTheScreenSellsNothingAndManageOpensTheStore() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the intents the home launch queued, so next() returns the one menu_ads starts.
        shadowOf(app).clearNextStartedActivities();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ads));
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class, next()).setup().get();
        AppStart.settle();

        assertEquals(app.getString(R.string.atimnahMwvez), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.buy).isEnabled());
        // Clicking buy anyway starts nothing and writes neither isPurchased nor purchaseInfo.
        screen.findViewById(R.id.buy).performClick();
        assertNull(next());
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertFalse(prefs.contains("purchaseInfo"));

        screen.findViewById(R.id.dbeersheOtzb).performClick();
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The subscription page is addressed by the remove_ads product and this package name.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=remove_ads&package=bible.offline",
                store.getDataString());
        // Removing the active network makes the same manage button start nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.dbeersheOtzb).performClick();
        assertNull(next());

        // Settings open the same screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Clicking the preference through its fragment fires the same handler a tap would.
        fragment.findPreference("pref_subscribe").performClick();
        assertEquals(SubscriptionActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void onlyAValidPurchaseIsStoredAndAsksForARestart() throws Exception {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        AppStart.settle();

        // A non-empty signature that is not accepted leaves both preferences unwritten.
        screen.onProductPurchased("remove_ads", purchase("remove_ads", "bm90IHNpZ25lZA=="));
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertFalse(prefs.contains("purchaseInfo"));

        // The store's reserved test product needs no signature.
        PurchaseInfo test = purchase("android.test.purchased", "");
        screen.onProductPurchased("android.test.purchased", test);
        assertTrue(prefs.getBoolean("isPurchased", false));
        // The stored record joins these with '|': device id, product, token, the purchase time as
        // text and then in milliseconds, an empty field, order id, purchase state and 1. encode()
        // is applied to that whole string.
        String record = AppHelper.INSTANCE.getDeviceId(app) + "|android.test.purchased|token-1|"
                + test.purchaseData.purchaseTime + "|" + test.purchaseData.purchaseTime.getTime()
                + "||GPA.1234-5678|" + test.purchaseData.purchaseState + "|1";
        assertEquals(AppHelper.INSTANCE.encode(record), prefs.getString("purchaseInfo", null));
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        assertTrue(restart.findViewById(R.id.ybonesCovers).isShown());
    }

    private PurchaseInfo purchase(String product, String signature) {
        // purchaseTime 1700000000000 and the token and order id here are the values that reappear
        // in the record built above.
        String data = "{\"orderId\":\"GPA.1234-5678\",\"packageName\":\"bible.offline\",\"productId\":\"" + product
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"autoRenewing\":true}";
        return new PurchaseInfo(data, signature);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }
}
