/*
 * Runs a single subscription purchase through the anjlab BillingProcessor. onCreate reads the
 * product id and key from resources and starts billing. It enables the buy button only for users
 * who have not purchased and whose canbuy preference is nonzero, and the button subscribes once
 * onBillingInitialized has set billingReady. A successful onProductPurchased stores an encoded,
 * pipe-joined purchase record, marks isPurchased, registers the push token and shows a dialog that
 * relaunches the app. The processor is released on both pause and destroy.
 */
package bible.offline.activities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bible.offline.AppState;
import bible.offline.BaseActivity;
import bible.offline.R;
import bible.offline.push.PushMessagingService;

import com.anjlab.android.iab.v3.PurchaseInfo;

import com.anjlab.android.iab.v3.BillingProcessor;

/**
 * Subscription screen. It receives billing results through the BillingProcessor.IBillingHandler
 * callbacks onBillingInitialized, onPurchaseHistoryRestored, onProductPurchased and onBillingError.
 */
public class SubscriptionActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    /**
     * Static, so it is shared by every instance; onCreate sets it from a string resource before
     * the buy and manage handlers read it.
     */
    private static String productId;
    private BillingProcessor billingProcessor;
    /**
     * Stays false until the billing callback reports initialization; the buy click refuses to
     * subscribe before that.
     */
    private boolean billingReady;
    private AppCompatActivity hostActivity;
    private String deviceId;
    private int fontSize;

    /**
     * Shown after a purchase is stored; its only way out is the restart button, since the dialog
     * is not cancelable.
     */
    private void showRestartDialog() {
        // Create dialog.
        final Dialog restartDialog = new Dialog(context);
        restartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.apollo_tormen, null);
        Button restartButton = dialogLayout.findViewById(R.id.ybonesCovers);
        restartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                restartDialog.dismiss();
                // Schedule a relaunch, then exit the process
                Intent mStartActivity = new Intent(SubscriptionActivity.this, LaunchActivity.class);
                // Fixed request code; with FLAG_CANCEL_CURRENT any earlier pending intent with
                // this code is cancelled and replaced.
                int pendingIntentId = 3432456;
                PendingIntent mPendingIntent;
                // Android 12 and later require each PendingIntent to state its mutability, so
                // FLAG_IMMUTABLE is added only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    mPendingIntent = PendingIntent.getActivity(SubscriptionActivity.this, pendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                else
                    mPendingIntent = PendingIntent.getActivity(SubscriptionActivity.this, pendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) SubscriptionActivity.this.getSystemService(Context.ALARM_SERVICE);
                // Fires LaunchActivity about 100 ms later by wall clock; if the alarm service is
                // unavailable nothing is scheduled but the process still exits.
                if (mgr != null)
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                // Ends the whole process, so LaunchActivity starts in a new process when the alarm
                // fires.
                System.exit(0);
            }
        });

        // Show dialog
        restartDialog.setContentView(dialogLayout);
        restartDialog.setCancelable(false);
        // Showing a dialog on a finishing activity can throw, so the dialog is skipped then and no
        // restart is offered.
        if (hostActivity != null && !hostActivity.isFinishing())
            restartDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xhymt_jerusa);
        AppState.counter = 0;
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        hostActivity = this;
        utils.applyWindowStyle(context, getWindow());

        if (analytics != null)
            analytics.logScreen(this, "Subscription");

        productId = context.getResources().getString(R.string.fxvdmeSouth);
        String RSA = context.getResources().getString(R.string.bgedaliaMisery);

        // Both values decide the buy button below: it stays enabled only when isPurchased is false
        // and canbuy is nonzero.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean canBuy = prefs.getInt("canbuy", 0) != 0;

        deviceId = utils.getDeviceId(context);
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.lmelchiEvenin)));

        // Written on every open of this screen, whatever the purchase state.
        prefs.edit().putInt("removeAds", 1).apply();

        // The processor reports back through this activity's handler methods; it is created in
        // onCreate and released in onPause and onDestroy, so after a pause the field stays null
        // until the activity is created again.
        billingProcessor = new BillingProcessor(context.getApplicationContext(), "YOUR_PLAY_LICENSE_KEY", RSA,this);
        billingProcessor.initialize();

        final Button buy = findViewById(R.id.buy);

        if (isPurchased) {
            buy.setEnabled(false);
        }
        else {
            if (!canBuy)
                buy.setEnabled(false);
        }

        buy.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Subscribes only when every check passes: processor present, network up, billing
                // initialized, Play billing service available, connected and subscription updates
                // supported; otherwise the tap does nothing.
                if (billingProcessor != null)
                    if (utils.isOnline(context) && billingReady && BillingProcessor.isIabServiceAvailable(context.getApplicationContext())
                            && billingProcessor.isConnected() && billingProcessor.isSubscriptionUpdateSupported())
                        billingProcessor.subscribe(hostActivity, productId);
            }
        });

        TextView manage = findViewById(R.id.dbeersheOtzb);
        manage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the Play Store subscription management page for this product and package;
                // nothing happens while offline.
                if (utils.isOnline(context)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" +  context.getPackageName()));
                    startActivity(browserIntent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Same release as onPause; nulling the field makes a second release a no-op.
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves like the back key and the event is reported as handled.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // fontSize 3 becomes "1.3f", a scale of 1.3.
        String fs = "1." + fontSize + "f";
        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fs));
        // Clears the ExtraData preference each time the screen returns to the foreground.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // A null details object or one whose signature check fails takes the error branch: an
        // analytics event plus a long toast.
        boolean isValid = details != null && billingProcessor.isValidPurchaseInfo(details);
        if (!isValid) {
            if (analytics != null)
                analytics.logEvent(context, "Subscription", "Result", "Error: Invalid market");
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.atimnahMwvez), Toast.LENGTH_LONG).show();
        } else {
            // Get purchase information
            long timestamp = details.purchaseData.purchaseTime.getTime();
            String token = details.purchaseData.purchaseToken;
            // sku1 is the purchase date's toString text and sku3 the same moment in epoch
            // milliseconds.
            String sku1 = String.valueOf(details.purchaseData.purchaseTime);
            String product2 = details.signature;
            String sku3 = String.valueOf(timestamp);
            String sku4 = details.purchaseData.orderId;
            String sku5 = String.valueOf(details.purchaseData.purchaseState);
            // autoRenewing is stored as 1 or 0.
            int sku6 = details.purchaseData.autoRenewing?1:0;

            // Pipe-joined in a fixed order: deviceId|productId|token|date text|date
            // millis|signature|orderId|purchaseState|flag. Anything that splits this string
            // depends on that order, and a field containing '|' would shift every later field.
            // productId here is the callback parameter, not the static field.
            String purchaseInfo = (deviceId + "|" + productId + "|" + token + "|" + sku1 + "|" + sku3 + "|" + product2 + "|" + sku4 + "|" + sku5 + "|" + sku6);

            // Store purchase information in shared preferences
            SharedPreferences.Editor editor = prefs.edit();
            // The record is stored only in encoded form, and isPurchased is set in the same apply
            // so onCreate disables the buy button from then on.
            editor.putString("purchaseInfo", utils.encode(purchaseInfo));
            editor.putBoolean("isPurchased", true);
            editor.apply();

            // Token registration and the success event happen before the restart dialog appears.
            PushMessagingService.getInstance().registerToken(context);
            if (analytics != null)
                analytics.logEvent(context, "Subscription", "Result", "Success");
            showRestartDialog();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // A null error is logged as the text "Error: null"; every billing error shows the same
        // toast as an invalid purchase.
        if (analytics != null)
            analytics.logEvent(context, "Subscription", "Result", "Error: " + error);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.atimnahMwvez), Toast.LENGTH_LONG).show();
    }

}
