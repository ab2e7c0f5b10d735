/*
 * Shows one verse over a background image, lets the user share a snapshot of the screen, and fills
 * an ad container from several ad sources. onCreate takes the verse from the launching extras,
 * from saved state, or from a random database row, then posts a runnable that sizes the verse text
 * and picks native ad layouts from the container's height. The loaders for the com.facebook.ads
 * native ad, the AdMob native ad and the AdMob banner call one another on failure, each advancing
 * adStage, until the web banner takes over. Sharing goes through shareImage, either directly from
 * a click or from the EasyPermissions result callbacks. Lifecycle methods pause, resume and
 * release whatever ad objects and WebView were created.
 */
package bible.offline.cursedacross;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import bible.offline.BaseActivity;
import bible.offline.MainActivity;
import bible.offline.AppState;
import bible.offline.R;
import bible.offline.components.LineBackgroundTextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that onRequestPermissionsResult can forward
 * results and get onPermissionsGranted or onPermissionsDenied back on this activity.
 */
public class FirstbOverfl extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private AppCompatActivity activity;

    private int chapterCount;
    private String bookName;
    private int chapterNumber;
    private int backgroundId;
    private int bookId;
    private String verseText;
    private String reference;
    private String shareKey;
    private int verseNumber;
    private LineBackgroundTextView verseView;
    private TextView referenceView;
    private RelativeLayout rootLayout;
    private String source;
    private ArrayList<String> randomVerses;
    /**
     * randomMode lets the image click draw a new verse. legacyLayout records that the pre-Lollipop
     * layout was inflated. webError is set by the WebView client between page start and page
     * finish.
     */
    private boolean randomMode, legacyLayout, webError;
    private WebView webView;
    private int textSize;
    private int fontSize;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private AdView admobBannerView;
    private NativeAd facebookNativeAd;
    private NativeAdView nativeAdView;
    private NativeAdLayout nativeAdLayout;
    /**
     * Layout resources inflated for the AdMob native view and the com.facebook.ads native content.
     * They start with defaults in onCreate and are replaced by the height-based runnable once the
     * ad container has been laid out.
     */
    private int nativeAdLayoutId;
    private int nativeAdContentLayoutId;
    private LinearLayout nativeAdContent;
    private MediaView iconMedia;
    private MediaView nativeAdMedia;
    private NativeAdListener nativeAdListener;
    private LinearLayout adContainer;
    /**
     * Fallback counter shared by all three ad loaders. It starts at 1, grows by one on each
     * failure or skipped source, and once it passes stageLimit every loader switches to the web
     * banner.
     */
    private int adStage = 1;
    private final int stageLimit = 6;
    /**
     * Holds whichever Runnable was posted to adContainer last, either the text-sizing one from
     * onCreate or the banner-sizing one. onPause and onDestroy remove only that one from the
     * queue.
     */
    private Runnable layoutRunnable;

    public FirstbOverfl() {
    }

    /**
     * Builds an ACTION_SEND intent with the verse's share text and optionally narrows it to one
     * app by package. It attaches a JPEG snapshot of view only when some activity resolves the
     * intent; otherwise it falls back to plain text. called_by is "fb", "wp", "ig" or "all", and
     * any other value behaves like "all". watermark is passed through to createShareUri.
     */
    private void shareImage(View view, boolean watermark, String called_by) {
        String sharedText = helper.buildShareText(context, "Other", bookName, String.valueOf(
                chapterNumber), String.valueOf(
                verseNumber), verseText);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
        shareIntent.setType("image/jpeg");

        // if there is a specific requirement for an app, add the detail like package here...
        switch (called_by) {
            // Package candidates are tried in the order listed, and the first installed one
            // becomes the target. If none is installed, no package is set and the chooser lists
            // every app that takes the intent.
            case "fb":
                if (helper.isFacebookEnabled(context)) {
                    if (analytics != null) {
                        analytics.logEvent(context, "After", "Share image", "Facebook");
                    }

                    // if you do not have facebook installed, do not specify the app
                    if (helper.isPackageInstalled(context, "com.facebook.katana")) {
                        shareIntent.setPackage("com.facebook.katana");
                    } else if (helper.isPackageInstalled(context, "com.facebook.orca")) {
                        shareIntent.setPackage("com.facebook.orca");
                    } else if (helper.isPackageInstalled(context, "com.facebook.android")) {
                        shareIntent.setPackage("com.facebook.android");
                    } else if (helper.isPackageInstalled(context, "com.facebook.lite")) {
                        shareIntent.setPackage("com.facebook.lite");
                    }
                }
                break;
            case "wp":
                if (helper.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Whatsapp");
                        }

                        // setPackage only records the target and does not launch anything, so
                        // nothing inside this try throws ActivityNotFoundException. A missing app
                        // surfaces at the resolve check below or at startActivity.
                        shareIntent.setPackage("com.whatsapp");
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                break;
            case "ig":
                if (helper.isInstagramEnabled(context)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Instagram");
                        }

                        shareIntent.setPackage("com.instagram.android");
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                break;
            default:
            case "all":
                break;
        }

        String text = context.getResources().getString(R.string.gishmaSeen);

        // The query runs on the intent as built so far, with type image/jpeg and any package
        // restriction. A package with no matching activity gives an empty list and sends the
        // text-only branch.
        if (getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {

            Uri uri = createShareUri(view, watermark);
            if (uri != null) {

                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            shareIntent.setType("text/plain");
        }

        try {
            // The chooser title comes from a string resource. If no activity can handle the
            // chooser, the exception is swallowed and the screen stays as it is.
            startActivity(Intent.createChooser(shareIntent, text));
        } catch (ActivityNotFoundException ignored) {

        }
    }

    /**
     * Shows the WebView and loads an HTML banner into it. It does nothing when the device is
     * offline or the current layout has no such WebView. Every ad loader ends here once adStage
     * exceeds stageLimit, and onCreate also calls it directly for banner type 3.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (!helper.isOnline(context)) {
            return;
        }

        webView = findViewById(R.id.hsyxeaKzebs);
        if (webView == null) {
            return;
        }

        webView.setVisibility(View.VISIBLE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebSettings webSettings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are opt-in per WebView from API 21, so the call is guarded by
            // SDK level.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Enable Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(true);

        // With popups enabled, each window the page opens gets a fresh WebView handed back through
        // the WebViewTransport message. Links navigated inside that popup are passed to
        // helper.openUrl. Returning true tells WebView that the new window was created.
        if (helper.isPopupEnabled(context)) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    WebView newWebView = new WebView(view.getContext());

                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                    resultMsg.sendToTarget();

                    newWebView.setWebViewClient(new WebViewClient() {
                        @SuppressLint("NewApi")
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            // This overload is called on API 24 and later. It forwards the URL
                            // string to the older overload so that both paths share one rule.
                            return shouldOverrideUrlLoading(view, request.getUrl().toString());
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String clickUrl) {
                            if (clickUrl == null || clickUrl.isEmpty()) {
                                return false;
                            }
                            helper.openUrl(context, clickUrl);

                            // Returning false after opening the URL lets the popup WebView load
                            // the same URL as well.
                            return false;
                        }
                    });
                    return true;
                }
            });
        }

        webView.setWebViewClient(new WebViewClient() {

            // If onReceivedError fired since the last page start, the banner is hidden with
            // INVISIBLE rather than GONE, so it still keeps its space in the layout.
            public void onPageFinished(WebView view, String url) {
                if (webError) {
                    webView.setVisibility(View.INVISIBLE);
                }
            }

            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            public void onLoadResource(WebView view, String url) {
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset at each page start so that an error from an earlier load does not hide a
                // later successful one.
                webError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http, https and market links are opened by helper.openUrl, and returning true
                // stops the WebView from following them. A URL ending in ".banner.html" is the
                // banner page itself and loads in place, as does any other scheme. A null URL also
                // returns false.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                    helper.openUrl(context, url);
                    return true;
                }
                return false;
            }
        });

        // Banner URL: the base from a string resource, then "a/", the app's package name and
        // ".banner.html". The result matches the suffix that shouldOverrideUrlLoading keeps in the
        // WebView.
        webView.loadUrl(getResources().getString(R.string.btreatedPeoples) + "a/" + getPackageName() + ".banner.html");
    }

    /**
     * AdMob step of the fallback chain. When AdMob is enabled and the container exists, native ad
     * type 1 requests a native ad and any other type goes straight to the banner loader, with
     * adStage unchanged. When AdMob is off, the stage advances and the com.facebook.ads native
     * loader runs.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        if (adStage > stageLimit) {
            loadWebBanner();
            return;
        }

        if (AppState.admobEnabled && adContainer != null) {
            if (helper.getNativeAdType(context) == 1) {
                // The native ad unit id comes from a string resource.
                AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.cdischaGuiltin));
                builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                        // If the ad arrives while the activity is finishing, destroyed or being
                        // recreated, nothing is inflated. The ad gets the destroy() call used on
                        // replaced ads and in onDestroy.
                        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                            nativeAd.destroy();
                            return;
                        }

                        // Only one native ad is held at a time; the previous one is destroyed
                        // before being overwritten.
                        if (admobNativeAd != null) {
                            admobNativeAd.destroy();
                        }

                        admobNativeAd = nativeAd;

                        // Uses nativeAdLayoutId as it is when the ad arrives, which depends on
                        // whether the onCreate sizing runnable has already run.
                        nativeAdView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null);

                        helper.populateNativeAdView(nativeAd, nativeAdView, true);

                        // Clears anything already in the container, such as an earlier ad, so that
                        // only this native view is shown.
                        adContainer.removeAllViews();
                        adContainer.addView(nativeAdView);
                    }
                });

                // Video assets in the native ad start muted.
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();

                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withNativeAdOptions(adOptions);

                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(context, "Admob", "Native", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(context, "Admob", "Native", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // nativeAdView is the view from the last successful load, or null if none
                        // loaded. After removing it, the stage advances and the banner loader is
                        // tried next.
                        adContainer.removeView(nativeAdView);
                        analytics.logEvent(context, "Admob", "Native", "Error: " + adError);
                        advanceAdStage();
                        loadAdmobBannerAd();
                    }
                }).build().loadAd(adRequestBuilder.build());
            } else {
                loadAdmobBannerAd();
            }
        } else {
            advanceAdStage();
            loadFacebookNativeAd();
        }
    }

    /**
     * Renders view into a Bitmap through helper.getBitmapFromView. It hands that bitmap, the
     * reference, the verse text and shareKey to helper.createImageUri, which returns the Uri to
     * attach, or null.
     */
    private Uri createShareUri(View view, boolean watermark) {
        Bitmap bitmap = helper.getBitmapFromView(view);

        return helper.createImageUri(context, bitmap, watermark, reference, verseText, shareKey, "", true);
    }

    /**
     * AdMob banner step. If the stage is over the limit, the web banner loads. If AdMob is off or
     * there is no container, the com.facebook.ads native loader runs without advancing the stage.
     */
    private void loadAdmobBannerAd() {
        if (adStage > stageLimit) {
            loadWebBanner();
            return;
        }

        if (!AppState.admobEnabled || adContainer == null) {
            loadFacebookNativeAd();
            return;
        }

        // Posting defers sizing until the container has been measured, so getHeight and getWidth
        // return laid-out sizes rather than zero.
        adContainer.post(layoutRunnable = new Runnable() {
            @Override
            public void run() {
                int orientation = getResources().getConfiguration().orientation;

                // Container size and the ad margin are converted from pixels to dp before the ad
                // size is computed.
                int height = helper.pxToDp(context, adContainer.getHeight());
                int width = helper.pxToDp(context, adContainer.getWidth());
                int margin = helper.getAdMargin(context);

                margin = helper.pxToDp(context, margin);
                int adHeight = height - margin;

                AdSize adSize;

                // Example: a portrait container of 300 by 400 dp with a 20 dp margin gives
                // adHeight 300−20−10 = 270 and width 400−70 = 330. In landscape the same container
                // gives adHeight 300−70 = 230 and width 400−20−30 = 350.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    adHeight = height - 70;
                    width = width - margin - 30; // 30 tolerance
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    adHeight -= 10; // 10 tolerance
                    width -= 70; // 70 tolerance
                }

                // If either dimension ends up zero or negative, for example in a container smaller
                // than the tolerances, the AdSize is built from the MATCH_PARENT and WRAP_CONTENT
                // constants instead of fixed dp values.
                if (width <= 0 || adHeight <= 0) {
                    adSize = new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    adSize = new AdSize(width, adHeight);
                }

                admobBannerView = new AdView(context);
                admobBannerView.setAdSize(adSize);
                // The banner ad unit id comes from a string resource.
                admobBannerView.setAdUnitId(context.getString(R.string.sdaricsListed));
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                // The view is added to the container before the request is sent, and the listener
                // is attached after loadAd.
                adContainer.addView(admobBannerView);
                admobBannerView.loadAd(adRequestBuilder.build());

                admobBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed banner is removed from the container, the stage advances, and
                        // the com.facebook.ads native loader runs next. The chain therefore cycles
                        // back to that network.
                        adContainer.removeView(admobBannerView);
                        analytics.logEvent(context, "Admob", "Banner", "Error: " + loadAdError);
                        advanceAdStage();
                        loadFacebookNativeAd();
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            }
        });
    }

    /**
     * com.facebook.ads native step. If that network is disabled by either the helper flag or
     * AppState, or there is no container, the stage advances and the AdMob native loader runs.
     */
    private void loadFacebookNativeAd() {
        if (adStage > stageLimit) {
            loadWebBanner();
            return;
        }

        if (!helper.isFacebookEnabled(context) || !AppState.facebookEnabled || adContainer == null) {
            advanceAdStage();
            loadAdmobNativeAd();
            return;
        }

        // The placement id comes from a string resource.
        facebookNativeAd = new NativeAd(context, getString(R.string.hafterwFollowi));
        nativeAdListener = new NativeAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                // Within this class, facebookNativeAd is set to null only in onDestroy. This
                // branch covers a load that completes after that point: it logs the event, removes
                // the content and hands over to the AdMob native loader.
                if (facebookNativeAd == null) {
                    analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                    adContainer.removeView(nativeAdContent);
                    loadAdmobNativeAd();

                    return;
                }
                // Detaches the ad from any views registered earlier, before it is registered again
                // below.
                facebookNativeAd.unregisterView();

                // The native ad layout belongs to the activity's own layout, not to adContainer.
                // If the layout has no such view, nothing is inflated.
                nativeAdLayout = findViewById(R.id.xpassingSelah);

                if (nativeAdLayout != null) {
                    nativeAdLayout.setVisibility(View.VISIBLE);

                    LayoutInflater inflater = LayoutInflater.from(FirstbOverfl.this);
                    // Inflated with attachToRoot false, so the view gets the parent's layout
                    // params but is added explicitly with addView just below.
                    nativeAdContent = (LinearLayout) inflater.inflate(nativeAdContentLayoutId, nativeAdLayout, false);
                }

                if (nativeAdContent == null || nativeAdLayout == null) {
                    return;
                }

                nativeAdLayout.addView(nativeAdContent);

                iconMedia = nativeAdContent.findViewById(R.id.kthunderMicah);
                TextView nativeAdTitle = nativeAdContent.findViewById(R.id.dsoughtMegidd);
                TextView nativeAdBody = nativeAdContent.findViewById(R.id.nwillinFought);
                nativeAdMedia = nativeAdContent.findViewById(R.id.native_ad_media);
                Button nativeAdCallToAction = nativeAdContent.findViewById(R.id.ychiefGallio);
                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                // The AdChoices slot is looked up in the activity layout, and its previous
                // contents are cleared before the 15 dp single icon is inserted at index 0.
                final LinearLayout adchoicesContainer = findViewById(R.id.naccepBarnea);
                AdOptionsView adOptionsView = new AdOptionsView(FirstbOverfl.this, facebookNativeAd, nativeAdLayout);
                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.ltalebeMted));
                adOptionsView.setSingleIcon(true);
                adOptionsView.setIconSizeDp(15);
                adchoicesContainer.removeAllViews();
                adchoicesContainer.addView(adOptionsView, 0);

                // Icon, title, body and call-to-action become clickable. The media view is passed
                // separately to registerViewForInteraction, along with the icon.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(iconMedia);
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdBody);
                clickableViews.add(nativeAdCallToAction);

                facebookNativeAd.registerViewForInteraction(nativeAdContent, nativeAdMedia, iconMedia, clickableViews);
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                // On error, the content view from an earlier load (if any) is removed, the stage
                // advances, and the AdMob native loader runs.
                adContainer.removeView(nativeAdContent);
                advanceAdStage();
                loadAdmobNativeAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(context, "Facebook", "Native", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        // Builds the load config with the listener attached and starts the request. Every later
        // step happens in the listener callbacks.
        facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    /**
     * This counter bounds the fallback chain. Native from com.facebook.ads fails over to the AdMob
     * native request, that fails over to the AdMob banner, and the banner fails back to the
     * com.facebook.ads native. Each loader checks adStage > stageLimit first and switches to the
     * web banner. Example with both networks disabled, starting at 1: FB 1→2, native 2→3, FB 3→4,
     * native 4→5, FB 5→6, native 6→7, and then FB sees 7 > 6 and loads the web banner.
     */
    private void advanceAdStage() {
        adStage++;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the action bar's up arrow through onBackPressed, so a screen opened from "Daily"
        // also runs the daily back handling.
        onBackPressed();
        return true;
    }

    /**
     * Request codes map to share targets: 12 to "all", 13 to "fb", 14 to "wp" and 15 to "ig", the
     * same mapping as in onPermissionsGranted. Sharing goes ahead even when permission is denied,
     * always without the watermark.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        analytics.logEvent(context, "Permission", "Write external", "Denied");

        switch (requestCode) {

            case 13:
                shareImage(rootLayout, false, "fb");
                break;

            case 14:
                shareImage(rootLayout, false, "wp");
                break;

            case 15:
                shareImage(rootLayout, false, "ig");
                break;

            case 12:
                shareImage(rootLayout, false, "all");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the daily handling happens after the activity has begun finishing.
        super.onBackPressed();

        if (source != null && source.equals("Daily")) {
            helper.handleDailyBack(context, "After");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why this comes before
        // the layout is chosen.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        activity = this;

        // Devices below Lollipop get a separate layout. legacyLayout later picks the
        // low-resolution placeholder image for that layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.nothi_chirped);
        } else {
            legacyLayout = true;
            setContentView(R.layout.sinner_forefa);
        }


        ActionBar actionBar = getSupportActionBar();

        helper.applyWindowStyle(context, getWindow());

        rootLayout = findViewById(R.id.snazaretEjwan);
        adContainer = findViewById(R.id.yentertaIntent);
        verseView = findViewById(R.id.qestabliJeric);
        referenceView = findViewById(R.id.gelishahAchish);
        TextView packageView = findViewById(R.id.ntouchesAmtqc);

        // Verse and reference stay empty until the posted sizing runnable fills them.
        verseView.setText("");
        referenceView.setText("");

        packageView.setText("");
        packageView.setText(context.getPackageName());

        // Default native layouts, used by any ad that is inflated before the height-based runnable
        // has replaced them.
        nativeAdLayoutId = R.layout.blight_walke;
        nativeAdContentLayoutId = R.layout.consum_better;

        if (actionBar != null) {
            actionBar.hide();
        }

        if (analytics != null) {
            analytics.logScreen(this, "After");
        }

        // Ads load only when the device is online and neither the purchase flag nor the no-banner
        // flag is set.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean noBannerAd = prefs.getBoolean("noBanner", false);
        // The default font size comes from a string resource parsed as an int. onResume turns this
        // value into a font scale.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.lmelchiEvenin)));

        AppState.counter = 0;

        if (helper.isOnline(context) && !noBannerAd && !isPurchased) {
            // load banner
            int type = helper.getBannerType(context);

            // The banner type picks the first ad source. Types 0 and 1 start with com.facebook.ads
            // native, and type 0 also clears the container first. Type 2 starts with AdMob native,
            // type 3 with the web banner and type 4 with the AdMob banner. Any other value loads
            // no ad.
            switch (type) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }

                    loadFacebookNativeAd();
                    break;

                case 1:
                    loadFacebookNativeAd();
                    break;

                case 2:
                    loadAdmobNativeAd();
                    break;

                case 3:
                    loadWebBanner();
                    break;

                case 4:
                    loadAdmobBannerAd();
                    break;
            }

        }

        // random
        randomVerses = database.getRandomVerse();
        Bundle extras = getIntent().getExtras();
        // Extras take priority over saved state. Because a recreated activity still carries its
        // launching intent, saved state is read only when that intent had no extras. "Random"
        // extras then draw a fresh verse again on each recreation.
        if (extras != null) {
            source = extras.getString("nwhetherItham");

            if (source != null && source.equals("Daily")) {
                AppState.fromDaily = true;
            }

            if (source != null && source.equals("Random")) {
                randomMode = true;

                // If the random query returns no rows, the verse fields keep their defaults: null
                // strings and zero numbers.
                if (randomVerses.size() > 0) {
                    verseText = randomVerses.get(4);
                    bookName = randomVerses.get(3);
                    verseNumber = Integer.parseInt(randomVerses.get(0));
                    chapterNumber = Integer.parseInt(randomVerses.get(2));
                    bookId = Integer.parseInt(randomVerses.get(1));
                    chapterCount = database.getChapterCount(bookId);
                    backgroundId = helper.getRandomBackgroundId(context);
                }

            } else {
                ImageView generatedImg = findViewById(R.id.yinsurrValian);
                TextView brandTv = findViewById(R.id.kchosenVision);

                if (!legacyLayout) {
                    generatedImg.setImageResource(R.drawable.david_offeri);
                } else {
                    generatedImg.setImageResource(R.drawable.ic_low_image);
                }

                brandTv.setText(R.string.soutweiCompa);

                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");

                chapterCount = extras.getInt("ChapQuant");
                backgroundId = extras.getInt("imgBg");
            }

        } else if (savedInstanceState != null) {
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");

            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            source = savedInstanceState.getString("nwhetherItham");
        } else {
            randomMode = true;

            // Queries a second time when the first random fetch returned no rows. The reads below
            // assume the list is not empty.
            if (randomVerses.size() == 0) {
                randomVerses = database.getRandomVerse();
            }

            verseText = randomVerses.get(4);
            bookName = randomVerses.get(3);
            verseNumber = Integer.parseInt(randomVerses.get(0));
            chapterNumber = Integer.parseInt(randomVerses.get(2));
            bookId = Integer.parseInt(randomVerses.get(1));
            backgroundId = helper.getRandomBackgroundId(context);
            chapterCount = database.getChapterCount(bookId);
        }

        // The ids are joined without separators. For example, book 43, chapter 3 and verse 16 give
        // "<package>_43316".
        shareKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
        rootLayout.setBackground(helper.getBackgroundDrawable(context, backgroundId));

        Animation anim = AnimationUtils.loadAnimation(context,
                R.anim.assembl_pursue);
        rootLayout.startAnimation(anim);

        // The quoted text is what gets measured by getAutoTextSize and displayed.
        final String textHolder = "\"" + verseText + "\"";
        reference = bookName + " " + chapterNumber + ":" + verseNumber;

        // Placeholder base size, overwritten by the posted runnable before it is used.
        textSize = 15;

        // Runs after layout, so the container height is real. Height is banded in 50 dp steps. For
        // example, 320 dp falls in the ≤350 band, which picks the people_enemies and barley_judah
        // layouts with base size 13. helper.getAutoTextSize then adjusts that base for the quoted
        // text, and the result is applied in sp.
        adContainer.post(layoutRunnable = new Runnable() {
            @Override
            public void run() {
                // ad layouts and verse text size follow the height of the ad container
                int height = helper.pxToDp(context, adContainer.getHeight());

                if (height <= 100) {
                    nativeAdLayoutId = R.layout.wages_length;
                    nativeAdContentLayoutId = R.layout.behold_xdjcb;
                    textSize = 7;
                } else if (height <= 150) {
                    nativeAdLayoutId = R.layout.blight_walke;
                    nativeAdContentLayoutId = R.layout.consum_better;
                    textSize = 8;
                } else if (height <= 200) {
                    nativeAdLayoutId = R.layout.blight_walke;
                    nativeAdContentLayoutId = R.layout.consum_better;
                    textSize = 9;
                } else if (height <= 250) {
                    nativeAdLayoutId = R.layout.instru_publish;
                    nativeAdContentLayoutId = R.layout.child_zebulun;
                    textSize = 10;
                } else if (height <= 300) {
                    nativeAdLayoutId = R.layout.strengt_hundre;
                    nativeAdContentLayoutId = R.layout.continu_coastl;
                    textSize = 11;
                } else if (height <= 350) {
                    nativeAdLayoutId = R.layout.people_enemies;
                    nativeAdContentLayoutId = R.layout.barley_judah;
                    textSize = 13;
                } else if (height <= 400) {
                    nativeAdLayoutId = R.layout.people_enemies;
                    nativeAdContentLayoutId = R.layout.barley_judah;
                    textSize = 16;
                } else if (height <= 450) {
                    nativeAdLayoutId = R.layout.people_enemies;
                    nativeAdContentLayoutId = R.layout.barley_judah;
                    textSize = 19;
                } else if (height <= 500) {
                    nativeAdLayoutId = R.layout.people_enemies;
                    nativeAdContentLayoutId = R.layout.barley_judah;
                    textSize = 23;
                } else if (height <= 550) {
                    nativeAdLayoutId = R.layout.people_enemies;
                    nativeAdContentLayoutId = R.layout.barley_judah;
                    textSize = 27;
                } else if (height <= 600) {
                    nativeAdLayoutId = R.layout.people_enemies;
                    nativeAdContentLayoutId = R.layout.barley_judah;
                    textSize = 32;
                } else if (height <= 650) {
                    nativeAdLayoutId = R.layout.people_enemies;
                    nativeAdContentLayoutId = R.layout.barley_judah;
                    textSize = 38;
                } else if (height <= 700) {
                    nativeAdLayoutId = R.layout.childre_trespas;
                    nativeAdContentLayoutId = R.layout.amaleki_totte;
                    textSize = 42;
                } else if (height <= 750) {
                    nativeAdLayoutId = R.layout.childre_trespas;
                    nativeAdContentLayoutId = R.layout.amaleki_totte;
                    textSize = 50;
                } else if (height <= 800) {
                    nativeAdLayoutId = R.layout.childre_trespas;
                    nativeAdContentLayoutId = R.layout.amaleki_totte;
                    textSize = 62;
                } else {
                    nativeAdLayoutId = R.layout.childre_trespas;
                    nativeAdContentLayoutId = R.layout.amaleki_totte;
                    textSize = 70;
                }


                float autoSize = helper.getAutoTextSize(textSize, textHolder);
                verseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, autoSize);

                Animation anim = AnimationUtils.loadAnimation(context,
                        R.anim.assembl_pursue);
                verseView.startAnimation(anim);

                verseView.setText(textHolder);
                referenceView.setText(reference);
            }
        });


        // Both views call openChapter with the fields as they are at click time, so a verse drawn
        // later by sdneRequire is the one that opens.
        verseView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                helper.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, source);
            }
        });

        referenceView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                helper.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, source);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases each ad object and the WebView that was created, then cancels the pending
        // posted runnable so that it cannot run against a destroyed activity.
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }

        if (admobBannerView != null) {
            admobBannerView.destroy();
        }

        if (webView != null) {
            webView.destroy();
        }

        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        // Setting the field to null makes a late onAdLoaded callback take its null branch instead
        // of touching released views.
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }

        if (nativeAdLayout != null) {
            nativeAdLayout.removeAllViews();
            nativeAdLayout = null;
        }

        if (nativeAdListener != null) {
            nativeAdListener = null;
        }

        if (iconMedia != null) {
            iconMedia.destroy();
        }

        if (nativeAdMedia != null) {
            nativeAdMedia.destroy();
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused only while the online check passes, mirroring the condition in
        // onResume.
        if (helper.isOnline(context) && webView != null) {
            webView.onPause();
        }

        if (admobBannerView != null) {
            admobBannerView.pause();
        }

        // A runnable still waiting in the queue is dropped here. If it is the sizing runnable, the
        // verse text it would set is not applied by it.
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the raw result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // The stored integer becomes the fraction digits of a scale above 1: fontSize 2 gives
        // "1.2f", which parses to 1.2, and 15 gives 1.15. Float.parseFloat accepts the trailing
        // 'f'. The value must be zero or more, since a minus sign inside the string does not
        // parse.
        float sizef = Float.parseFloat("1." + fontSize + "f");
        helper.applyFontScale(this, getResources().getConfiguration(), sizef);

        if (admobBannerView != null) {
            admobBannerView.resume();
        }

        if (helper.isOnline(context) && webView != null) {
            webView.onResume();
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // These keys match the ones read back in onCreate's saved-state branch. shareKey and
        // reference are not stored because onCreate rebuilds them from these fields.
        savedInstanceState.putInt("ChapQuant", chapterCount);
        savedInstanceState.putString("v_text", verseText);
        savedInstanceState.putString("b_name", bookName);
        savedInstanceState.putInt("v_number", verseNumber);
        savedInstanceState.putInt("c_number", chapterNumber);
        savedInstanceState.putInt("b_id", bookId);
        savedInstanceState.putInt("imgBg", backgroundId);
        savedInstanceState.putString("nwhetherItham", source);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Each granted request code shares to the same target as in onPermissionsDenied, again
        // without the watermark.
        analytics.logEvent(context, "Permission", "Write external", "Granted");

        switch (requestCode) {
            case 12:

                shareImage(rootLayout, false, "all");
                break;
            case 13:

                shareImage(rootLayout, false, "fb");
                break;
            case 14:

                shareImage(rootLayout, false, "wp");
                break;
            case 15:

                shareImage(rootLayout, false, "ig");
                break;
        }
    }

    /**
     * Click handler that takes a View and dispatches on its id. Each action has a pair of ids, and
     * both ids in a pair do the same thing.
     */
    public void sdneRequire(View v) {
        int id = v.getId();
        // Either image id sets a new random background each time. Only in randomMode does it also
        // draw a new verse and update the text.
        if (id == R.id.yinsurrValian || id == R.id.kchosenVision) {
            rootLayout.setBackground(helper.getBackgroundDrawable(context,
                    helper.getRandomBackgroundId(context)));

            Animation anim = AnimationUtils.loadAnimation(context,
                    R.anim.assembl_pursue);
            rootLayout.startAnimation(anim);

            if (randomMode) {
                randomVerses = database.getRandomVerse();

                if (randomVerses.size() > 0) {
                    verseText = randomVerses.get(4);
                    bookName = randomVerses.get(3);
                    verseNumber = Integer.parseInt(randomVerses.get(0));
                    chapterNumber = Integer.parseInt(randomVerses.get(2));
                    bookId = Integer.parseInt(randomVerses.get(1));
                    chapterCount = database.getChapterCount(bookId);
                    shareKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

                    // chapterCount and shareKey follow the new verse; backgroundId keeps its
                    // onCreate value, and the text is set without quotes or resizing.
                    reference = bookName + " " + chapterNumber + ":" + verseNumber;
                    referenceView.setText(reference);
                    verseView.setText(verseText);
                }
            }

        } else if (id == R.id.ztrumpeSwift || id == R.id.nworshiEtern) {
            // Direct shares from these buttons pass watermark true, unlike the permission
            // callbacks, which pass false.
            shareImage(rootLayout, true, "fb");
        } else if (id == R.id.fhosumMgbcr || id == R.id.rsanctuaEnterin) {
            shareImage(rootLayout, true, "wp");

        } else if (id == R.id.igrantManoah || id == R.id.kbringDestro) {
            shareImage(rootLayout, true, "ig");

        } else if (id == R.id.rfleeceHdosr || id == R.id.uprepareMatter) {
            shareImage(rootLayout, true, "all");

        } else if (id == R.id.lbcxsoMurde || id == R.id.wstiffnHowev) {
            // Starts MainActivity without finishing this activity, so back returns here.
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
