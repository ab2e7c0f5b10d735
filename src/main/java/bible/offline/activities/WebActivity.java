/*
 * Shows one web section inside a WebView: the whoUrl extra picks the action bar title and is
 * appended to a base address from resources, and the page loads only when the device is online. A
 * WebViewClient drives the progress bar, hides the page after a load error, and routes mailto,
 * tel, sms, whatsapp and map links away from the WebView. When popups are enabled a
 * WebChromeClient also reports progress, cancels JavaScript alert, confirm and prompt dialogs, and
 * sends URLs from new windows to utils.openUrl.
 */
package bible.offline.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import bible.offline.AppState;
import bible.offline.BaseActivity;
import bible.offline.R;

public class WebActivity extends BaseActivity {

    /**
     * Section key from the launch extras; it chooses the title, names the analytics screen and
     * forms the last path segment of the loaded URL.
     */
    private String whoUrl;
    private TextView titleTxt;
    private WebView webView;
    /**
     * Set by onReceivedError during a load and read in onPageFinished; onPageStarted clears it so
     * each load is judged on its own errors.
     */
    private boolean hasError = false;

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {

        // Back to pre-page
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    /**
     * JavaScript is switched on below, which is why the lint warning is suppressed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feared_anger);

        ProgressBar progressBar = findViewById(R.id.kfulfillBediq);
        // Hidden until a page starts loading.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        webView = findViewById(R.id.qstaffSeeks);

        utils.applyWindowStyle(context, getWindow());

        // The title is shown through a custom action bar view, so titleTxt is only assigned when
        // an action bar exists.
        ActionBar mActionBar = this.getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater mInflater = LayoutInflater.from(this);
            //Custom Action bar views,HomeButton
            View mCustomView = mInflater.inflate(R.layout.escaped_supplic, null);
            titleTxt = mCustomView.findViewById(R.id.pjosiaXryso);
            mActionBar.setCustomView(mCustomView);
            mActionBar.setDisplayShowCustomEnabled(true);
        }

        AppState.counter = 0;
        Bundle intentExtras = getIntent().getExtras();

        if (intentExtras != null) {
            String sectionKey = intentExtras.getString("whoUrl");
            whoUrl = intentExtras.getString("whoUrl");
            if (sectionKey != null) {
                int titleId;
                // "vid" and "str" get their own titles; any other non-null key falls back to the
                // default title.
                switch (sectionKey) {
                    case "vid":
                        titleId = R.string.ffiercePqmui;
                        break;

                    case "str":
                        titleId = R.string.isealedPaths;
                        break;

                    default:
                        titleId = R.string.xformePerfec;
                }

                if (analytics != null)
                    analytics.logScreen(this, whoUrl);
                titleTxt.setText(getResources().getString(titleId));
            }
        }

        if (webView != null) {
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
            WebSettings settings = webView.getSettings();
            // Third-party cookie control exists from Lollipop onward; below that the WebView keeps
            // its defaults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }

            // Without this client no popup windows are handled here and the progress bar gets no
            // updates, so it sits at 0 while visible.
            if (utils.isPopupEnabled(context)) {
                webView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    // Popups load in a detached WebView that passes their URLs on
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        // The new WebView is handed back through the transport object and
                        // sendToTarget delivers it, which is how the framework receives the popup
                        // window.
                        WebView popupView = new WebView(view.getContext());
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(popupView);
                        resultMsg.sendToTarget();
                        // The popup WebView is never attached to the layout; it exists only to
                        // catch the URL the popup tries to load.
                        popupView.setWebViewClient(new WebViewClient() {

                            @Override
                            @SuppressLint("NewApi")
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                // Delegates to the string overload; the request form needs API 21.
                                return shouldOverrideUrlLoading(view, request.getUrl().toString());
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Returning false still lets the detached popup view load the URL
                                // as well.
                                if (url != null && !url.isEmpty())
                                    utils.openUrl(context, url);
                                return false;
                            }
                        });
                        return true;
                    }

                    @Override
                    // Disable Alert
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                        // Cancelling answers the page as if the user dismissed the dialog, and
                        // returning true keeps the WebView from showing its own.
                        result.cancel();
                        return true;
                    }

                    @Override
                    // Disable Confirm
                    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                        // A cancelled confirm returns false to the page's script.
                        result.cancel();
                        return true;
                    }

                    @Override
                    // Disable Prompt
                    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                        // A cancelled prompt returns null to the page's script.
                        result.cancel();
                        return true;
                    }

                    @Override
                    // Progress Bar
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        // newProgress runs from 0 to 100.
                        progressBar.setProgress(newProgress);
                    }
                });
            }

            settings.setJavaScriptEnabled(true);
            // Together with multiple-window support below, this lets window.open reach
            // onCreateWindow instead of replacing the current page.
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadWithOverviewMode(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setDomStorageEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setSupportMultipleWindows(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                    // A page that reported an error during this load is kept invisible; otherwise
                    // it is shown, undoing an earlier failure.
                    if (hasError) {
                        webView.setVisibility(View.INVISIBLE);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    hasError = false;
                    // Focus is requested on each load so key input goes to the page.
                    webView.requestFocus();
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    hasError = true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true tells the WebView the URL was handled here and must not be
                    // loaded; any URL matching none of the schemes below loads normally.
                    boolean result = false;
                    if (MailTo.isMailTo(url)) {
                        // Missing address, subject or body fields become empty strings, so the
                        // extras never carry null.
                        MailTo email = MailTo.parse(url);

                        String emailTo = email.getTo() != null ? email.getTo() : "";
                        String emailSubject = email.getSubject() != null ? email.getSubject() : "";
                        String emailBody = email.getBody() != null ? email.getBody() : "";

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                        emailIntent.setType("message/rfc822");
                        try {
                            // A missing email app only prints a stack trace; the URL is still
                            // reported as handled.
                            startActivity(Intent.createChooser(emailIntent, "Send email using:"));
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        result = true;
                    }
                    if (url.startsWith("tel:")) {
                        Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(tel);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        result = true;
                    }
                    if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(sms);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        result = true;
                    }
                    // whatsapp links are consumed without launching anything.
                    if (url.startsWith("whatsapp:")) result = true;

                    String mapScheme = "map:";
                    if (url.startsWith(mapScheme)) {
                        String map = "http://maps.google.com/maps?q=" + url.substring(mapScheme.length());
                        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
                        try {
                            startActivity(maps);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        result = true;
                    }
                    return result;
                }
            });

            // With whoUrl "vid" the request goes to the base address followed by "vid/"; offline
            // or without a key, a long message is shown and nothing loads.
            if (utils.isOnline(context) && whoUrl != null)
            {
                String url = context.getResources().getString(R.string.btreatedPeoples);
                webView.loadUrl(url + whoUrl + "/");
            } else {
                utils.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.dbywdrEyewitn)), "LONG", 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the WebView after the activity's own teardown to stop its loading and free its
        // resources.
        if (webView != null)
            webView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // finish is followed by the superclass call, whose result is returned.
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded only when the device is online at that moment.
        if (utils.isOnline(context)) {
            if (webView != null)
                webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (utils.isOnline(context)) {
            if (webView != null)
                webView.onResume();
        }
    }

}
