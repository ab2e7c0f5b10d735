/*
 * Shows one chapter as a list of verses loaded from the content provider through loader 112, and
 * lets the user mark, favorite, annotate, copy, share and hear verses, move between chapters and
 * search within the chapter. onCreate reads the book and chapter from the intent, starts the
 * loader and installs a VerseAdapter subclass whose getView styles each row from the cursor's mark
 * and italic columns and from the database's headings, comments and notes. onLoadFinished swaps
 * the cursor in, and most edits end by restarting the same loader so the rows re-read their state.
 * Speech uses one engine held in a static soft reference: startTts builds and configures it,
 * speakChapter or speakVerse queue utterances, and an UtteranceProgressListener tracks progress in
 * speechIndex. Ads form a waterfall in which loadFacebookNative, loadAdmobNative and
 * loadAdmobBanner hand off to one another and raise adStage along the way; once adStage passes
 * maxAdStage, each of them calls loadWebBanner instead.
 */
package bible.offline.cursedacross;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.VerseAdapter;
import bible.offline.BaseActivity;
import bible.offline.MainActivity;
import bible.offline.AppState;
import bible.offline.R;
import bible.offline.activities.NotesActivity;
import bible.offline.activities.SubscriptionActivity;
import bible.offline.core.SettingsActivity;
import bible.offline.components.BibleProvider;
import modals.ChaptersModal;
import modals.FontSizeModal;
import modals.NoteModal;
import utils.SwipeTouchListener;
import utils.TextLinkMovement;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Serves as its own SearchView query listener and LoaderManager callback, so the search box and
 * loader 112 call straight back into this instance.
 */
public class CoverinImpute extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * bookNumber comes from the intent and drives the loader, navigation and search; bookId is
     * looked up from it in onCreate and is the key for heading, comment and note lookups.
     * targetVerse is the verse to scroll to and highlight, with 0 meaning none. bookTotal comes
     * from preferences and bounds forward navigation.
     */
    private int bookId, chapterNumber, bookNumber, chapterCount, bookTotal, targetVerse;
    private String bookName;
    /**
     * Row colors are read once in onCreate from color resources. getView swaps them for the
     * highlighted target verse, and onCreateContextMenu treats a row whose background equals
     * backgroundColor as unmarked.
     */
    private int backgroundColor;
    private int textColor;
    private int highlightColor;
    private int accentColor;
    private int secondaryTextColor;
    private VerseAdapter cursorAdapter;
    private TextView titleView;
    private ListView listView;
    private AppCompatActivity activity;
    private Dialog optionsDialog;
    private ProgressDialog progressDialog;
    private BottomSheetDialog bottomSheet;
    private boolean ttsReady;
    /**
     * Static, so the one engine is shared by every instance of this activity, including the new
     * instances that navigateChapter starts; releaseTts in any instance shuts it down and clears
     * it for all of them. Because it is a SoftReference, get() can return null after the garbage
     * collector clears it, so every use checks get() first.
     */
    private static SoftReference<TextToSpeech> ttsRef;
    private ViewGroup rootView;
    /**
     * Rate, pitch, language and the encoded voice string are filled by startTts from preferences
     * before the engine is created, and onInit reads them back when the engine is ready.
     */
    private double speechRate, speechPitch;
    private String audioLanguage, audioVoices;
    /**
     * speechIndex is the cursor position where speakChapter starts reading; 0 also makes it
     * announce the book and chapter first. The listener adds one for each finished utterance and
     * resets it to 0 when it reaches speechCount (the row count of the last chapter queued) or
     * after a "Verse" utterance.
     */
    private int speechIndex, speechCount;
    private UtteranceProgressListener utteranceListener;


    /**
     * Set on restart, on a configuration change, on a new intent and when onCreate finds a changed
     * orientation. While it is true, onResume skips the interstitial. Nothing in this class clears
     * it, so it stays set for the rest of the instance.
     */
    private boolean needsRefresh;
    private TextView emptyView;
    /**
     * True while the search action is expanded or a non-empty query is active. speakChapter and
     * speakVerse refuse to read while it is set.
     */
    private boolean searching;
    private LinearLayout bottomPanel;
    private LinearLayout adContainer;
    private ImageView soundIcon, commentsIcon, notesIcon, numbersIcon;
    /**
     * Display toggles loaded from preferences in onCreate. toggleOption flips them, saves them
     * back and rebuilds the adapter so the rows pick up the change.
     */
    private boolean showComments, showNotes, showNumbers;
    /**
     * Kept from onCreateOptionsMenu so toggleOption can retitle the matching items. It is null
     * until the menu exists, and toggleOption then skips the retitling.
     */
    private Menu optionsMenu;
    /**
     * Holds 1 when the intent's "Daily" extra was 1. It gives the target verse the inverted
     * highlight, makes navigateChapter finish this instance, and is passed to the font-size modal
     * and to the background fades.
     */
    private int openedFromDaily;
    /**
     * The mode string from the intent. "Remember" makes back navigation also open GirlsAbiez, and
     * "After", "Daily" and "Remember" suppress the interstitial in onResume.
     */
    private String openMode;
    /**
     * The last cursor used by getView, the context menu or an item click; onDestroy closes it.
     */
    private Cursor currentCursor;
    private RelativeLayout loadingLayout;
    /**
     * Record which modals this instance has shown, so onPause, onStop and onDestroy close only
     * those that were opened.
     */
    private boolean textSizeOpened, noteOpened, chaptersOpened;
    private boolean purchased;
    private int fontSize;
    private WebView webBanner;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adItemView;
    private NativeAdView nativeAdView;
    private NativeAd admobNativeAd;
    private AdView admobBanner;
    private int themeMode;
    /**
     * Set by onReceivedError and cleared by onPageStarted. When it is still set at onPageFinished,
     * the banner is hidden.
     */
    private boolean pageLoadFailed;
    /**
     * Counts attempts in the ad waterfall. It starts at 1; each load failure raises it, and so
     * does a skip in either native loader. Once it exceeds maxAdStage, every loader calls
     * loadWebBanner instead. Example, with native ad type 1 and every request failing from
     * loadAdmobNative: native (1), banner (2), Facebook (3), native (4), banner (5), Facebook (6).
     * The sixth failure makes it 7, and the next loadAdmobNative goes to the web banner.
     */
    private int adStage = 1;
    private final int maxAdStage = 6;
    //ADAPTER VARS
    private VerseAdapter.ViewHolder viewHolder;
    /**
     * Maps cursor columns to row views by index: "numero" fills the first view id and "texto" the
     * second. getView later reads these views back and parses the number view as an int.
     */
    private final String[] columnNames = new String[]{"numero", "texto"};
    private final int[] columnIds = new int[]{R.id.prejoiceJudgmen, R.id.ojosephCreatur};
    /**
     * Posts the delayed message from onNewIntent; onPause and onDestroy remove pendingRunnable
     * from it so the message never fires after the screen has gone.
     */
    private final ActivityHandler handler = new ActivityHandler(this);
    /**
     * The message runnable scheduled by onNewIntent, kept so that it can be cancelled later.
     */
    private Runnable pendingRunnable;
    /**
     * Both callbacks are empty; onCreate installs this listener on the verse list.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    /**
     * Shows an HTML banner in a WebView, only when online and when the layout has the view. The
     * page URL is a string resource followed by "a/", the package name and ".banner.html".
     * shouldOverrideUrlLoading relies on that suffix to tell the banner's own page apart from
     * links that should open outside. This is banner type 3 and the final fallback of the ad
     * waterfall.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (utils.isOnline(context)) {
            webBanner = findViewById(R.id.hsyxeaKzebs);
            if (webBanner != null) {
                webBanner.setVisibility(View.VISIBLE);
                webBanner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings webSettings = webBanner.getSettings();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, a WebView rejects third-party cookies by default; this
                    // turns them on for the banner.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webBanner, true);
                }

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                // With popups enabled, a page that opens a new window gets a child WebView. Every
                // URL that child tries to load is passed to utils.openUrl.
                if (utils.isPopupEnabled(context)) {
                    webBanner.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                            // setWebView must come before sendToTarget so the engine receives the
                            // new view with the message. Returning true reports that the window
                            // was created.
                            WebView newWebView = new WebView(view.getContext());
                            ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                            resultMsg.sendToTarget();
                            newWebView.setWebViewClient(new WebViewClient() {
                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // Non-empty URLs are handed to utils.openUrl. Returning false
                                    // still lets the child view load the same URL itself.
                                    if (url != null && !url.isEmpty()) {
                                        utils.openUrl(context, url);
                                    }
                                    return false;
                                }
                            });
                            return true;
                        }
                    });
                }

                webBanner.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onLoadResource(WebView view, String url) {
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pageLoadFailed = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (pageLoadFailed) {
                            // INVISIBLE hides the failed banner but keeps its space in the layout,
                            // unlike GONE.
                            webBanner.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        pageLoadFailed = true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Web and market links open outside the app through utils.openUrl unless
                        // they end in ".banner.html"; such a page keeps loading inside the banner.
                        // Any other scheme returns false and is left to the WebView. Example: an
                        // http page elsewhere opens outside, a banner page stays in the view, and
                        // an about: URL returns false.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            utils.openUrl(context, url);
                            return true;
                        }
                        return false;
                    }
                });

                webBanner.loadUrl(getResources().getString(R.string.btreatedPeoples) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Native ad step of the waterfall. Past maxAdStage it loads the web banner. With the network
     * disabled in AppState or no container, it raises adStage and moves to Facebook native. With a
     * native ad type other than 1, it goes to the banner without raising the stage. Otherwise it
     * requests one native ad whose view replaces everything in the container.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adStage <= maxAdStage) {
            if (AppState.admobEnabled && adContainer != null) {
                if (utils.getNativeAdType(context) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.jcoveredFields));

                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // The ad can arrive after the activity has begun finishing or is being
                            // recreated. In that case the new ad is destroyed at once instead of
                            // being attached to a view that is going away.
                            if (!isDestroyed() && !isFinishing() && !isChangingConfigurations()) {
                                // Only one native ad is held: the previous one is destroyed before
                                // the field is replaced.
                                if (admobNativeAd != null) {
                                    admobNativeAd.destroy();
                                }
                                admobNativeAd = nativeAd;
                                // Inflated without a parent because it is added to adContainer by
                                // hand below; populateNativeAdView binds the ad's assets into it.
                                nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.prayer_joiad, null);

                                utils.populateNativeAdView(nativeAd, nativeAdView, false);
                                adContainer.removeAllViews();
                                adContainer.addView(nativeAdView);
                            } else {
                                nativeAd.destroy();
                            }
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

                    AdRequest.Builder requestBuilder = new AdRequest.Builder();

                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // A failure removes the partly built view, counts one attempt and
                            // falls through to the banner.
                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + adError);
                            advanceAdStage();
                            loadAdmobBanner();
                        }
                    });

                    AdLoader adLoader = builder.build();
                    AdRequest adRequest = requestBuilder.build();
                    adLoader.loadAd(adRequest);
                } else {
                    loadAdmobBanner();
                }
            } else {
                advanceAdStage();
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * The only place adStage grows. All three ad loaders compare it with maxAdStage on entry.
     */
    private void advanceAdStage() {
        adStage++;
    }

    /**
     * Facebook native step of the waterfall, which the other two loaders also reach. Past
     * maxAdStage it loads the web banner. When the network is off in settings or in AppState, or
     * there is no container, it raises adStage and tries the AdMob native ad. Otherwise it starts
     * an asynchronous native banner request, and the listener builds the view when the ad arrives.
     */
    private void loadFacebookNative() {
        if (adStage <= maxAdStage) {
            if ((!utils.isFacebookEnabled(this) || !AppState.facebookEnabled) || adContainer == null) {
                advanceAdStage();
                loadAdmobNative();
                return;
            }

            nativeBannerAd = new NativeBannerAd(context, getString(R.string.hafterwFollowi));

            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (nativeBannerAd != null) {
                        // The ad is unregistered from any earlier view before it is bound again,
                        // so it is attached to at most one view.
                        nativeBannerAd.unregisterView();

                        nativeAdLayout = findViewById(R.id.xpassingSelah);
                        if (nativeAdLayout != null) {
                            nativeAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(CoverinImpute.this);
                            adItemView = (LinearLayout) inflater.inflate(R.layout.village_sworn, nativeAdLayout, false);
                        }

                        // The texts come from the ad. The icon, title, body and button are then
                        // registered as the clickable parts of the item.
                        if (adItemView != null && nativeAdLayout != null) {
                            nativeAdLayout.addView(adItemView);

                            MediaView nativeAdIcon = adItemView.findViewById(R.id.kthunderMicah);
                            TextView nativeAdTitle = adItemView.findViewById(R.id.dsoughtMegidd);
                            TextView nativeAdBody = adItemView.findViewById(R.id.nwillinFought);
                            Button nativeAdCallToAction = adItemView.findViewById(R.id.ychiefGallio);

                            nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                            nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                            nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());

                            LinearLayout adChoicesContainer = findViewById(R.id.naccepBarnea);
                            // The ad-choices icon goes first in its own container, which is
                            // cleared beforehand so repeated loads do not stack icons.
                            AdOptionsView adOptionsView = new AdOptionsView(CoverinImpute.this, nativeBannerAd, nativeAdLayout);
                            adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.ltalebeMted));
                            adOptionsView.setSingleIcon(true);
                            adOptionsView.setIconSizeDp(14);
                            adChoicesContainer.removeAllViews();
                            adChoicesContainer.addView(adOptionsView, 0);

                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdIcon);
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdBody);
                            clickableViews.add(nativeAdCallToAction);

                            nativeBannerAd.registerViewForInteraction(
                                    adItemView,
                                    nativeAdIcon,
                                    clickableViews);
                        }
                    } else {
                        // Reached only when the field is null at callback time. This path goes to
                        // the AdMob native ad without raising adStage.
                        analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                        adContainer.removeView(adItemView);
                        loadAdmobNative();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // An error removes the item view, counts one attempt and moves on to the AdMob
                    // native ad.
                    analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                    adContainer.removeView(adItemView);
                    advanceAdStage();
                    loadAdmobNative();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    analytics.logEvent(context, "Facebook", "Native", "Click");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            // The listener is attached through the load configuration, which is the form this
            // library's loadAd takes.
            NativeAdBase.NativeLoadAdConfig loadAdConfig = nativeBannerAd.buildLoadAdConfig()
                    .withAdListener(nativeAdListener)
                    .build();

            nativeBannerAd.loadAd(loadAdConfig);
        } else {
            loadWebBanner();
        }
    }

    /**
     * Builds the list adapter: a VerseAdapter that binds "numero" and "texto" into each row and
     * then restyles the row in getView from the cursor and database lookups. The three flags are
     * captured at build time and checked together with the matching fields. A row shows comments
     * or notes only when both are true, and hides numbers only when both are false. toggleOption
     * rebuilds the adapter with the current values, so the two normally agree.
     */
    public VerseAdapter createVerseAdapter(boolean showComments, boolean showNotes, boolean showNumbers) {

        return new VerseAdapter(context, R.layout.abraham_served, null, columnNames, columnIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // CursorAdapter.getView moves the cursor to this position, so after the super call
                // below, the "mark" and "bis" reads come from this row. The field is shared with
                // the context menu and the item clicks.
                currentCursor = getCursor();

                // super.getView reuses convertView when one is given, so every branch below sets
                // visibility and colors again; otherwise a recycled row would keep the previous
                // verse's look.
                View view = super.getView(position, convertView, parent);
                viewHolder = (VerseAdapter.ViewHolder) view.getTag();

                TextView verseTextTag = viewHolder.verseText;
                TextView numberTextTag = viewHolder.verseNumber;
                TextView commentTextTag = viewHolder.comment;
                TextView notesTextTag = viewHolder.note;
                TextView headingTextTag = viewHolder.heading;
                ImageView actionImgTag = viewHolder.menuIcon;
                ImageView fbImgTag = viewHolder.shareIcon;

                // The bound text is treated as HTML and rendered with Html.fromHtml. The
                // unrendered string stays in verseText for the share button.
                String verseText = String.valueOf(verseTextTag.getText());
                verseTextTag.setText(Html.fromHtml(verseText));
                actionImgTag.setColorFilter(context.getResources().getColor(R.color.ltalebeMted));
                fbImgTag.setColorFilter(context.getResources().getColor(R.color.ualmondCorrupt));

                // "mark" holds "0" for an unmarked verse, or the number of a highlight color.
                // "bis" is "1" for a verse shown in italic. getColumnIndexOrThrow throws if the
                // cursor lacks either column.
                String marked = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String italic = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));

                // The verse number is read from the bound number view, so that column must hold a
                // plain integer or parseInt throws.
                int numberText = Integer.parseInt(numberTextTag.getText().toString());
                // The row id, captured for the note listener below so that tapping the note line
                // opens this verse's note.
                int id = (int) cursorAdapter.getItemId(position);

                // Each optional line is guarded by a string resource that must equal "1". Headings
                // need only that flag; comments and notes also need the display toggles.
                boolean hasHeadings = context.getResources().getString(R.string.minstrumNobod).equals("1");
                if (hasHeadings) {
                    // Lookups use bookId, not bookNumber, together with the chapter and the parsed
                    // verse number. A null result hides the line.
                    String heading = database.getHeading(bookId, chapterNumber, numberText);
                    if (heading != null) {
                        headingTextTag.setVisibility(View.VISIBLE);
                        headingTextTag.setText(heading);
                    } else {
                        headingTextTag.setVisibility(View.GONE);
                    }
                } else {
                    headingTextTag.setVisibility(View.GONE);
                }

                boolean hasComments = context.getResources().getString(R.string.pkingsJerem).equals("1");
                if (hasComments && showComments) {
                    commentTextTag.setMovementMethod(TextLinkMovement.getInstance());
                    // The comment is rendered as HTML. The field check repeats the captured flag,
                    // so both must be on for the text to appear.
                    String comment = database.getComment(bookId, chapterNumber, numberText);
                    if (comment!= null && CoverinImpute.this.showComments) {
                        commentTextTag.setVisibility(View.VISIBLE);
                        commentTextTag.setText(Html.fromHtml(comment));
                    } else {
                        commentTextTag.setVisibility(View.GONE);
                    }
                } else {
                    commentTextTag.setVisibility(View.GONE);
                }

                boolean hasCrossRef = context.getResources().getString(R.string.rarchitZoka).equals("1");
                if (hasCrossRef && showNotes) {
                    String ref = database.getNote(bookId, chapterNumber, numberText);
                    if (ref != null && CoverinImpute.this.showNotes) {
                        notesTextTag.setVisibility(View.VISIBLE);
                        // Only the text before the first '|' is shown. For example, a note
                        // "abc|def" displays "abc".
                        notesTextTag.setText(ref.split("\\|")[0]);
                    } else {
                        notesTextTag.setVisibility(View.GONE);
                    }
                } else {
                    notesTextTag.setVisibility(View.GONE);
                }

                // There are three styles. If the screen was opened from the daily entry and this
                // is the unmarked target verse, the colors are inverted: the highlight color
                // becomes the background and the background color becomes the text. A marked verse
                // gets its mark color as background, with fixed colors for number, icons and
                // heading in night mode. Any other verse gets the normal background, except the
                // unmarked target verse, which gets its own background color.
                if (openedFromDaily == 1 && numberText == targetVerse && marked.equals("0")) {
                    view.setBackgroundColor(highlightColor);
                    verseTextTag.setTextColor(backgroundColor);
                    numberTextTag.setTextColor(accentColor);
                    actionImgTag.setColorFilter(accentColor);
                    headingTextTag.setTextColor(accentColor);
                    fbImgTag.setColorFilter(context.getResources().getColor(R.color.hzepybFringe));
                } else {
                    view.setBackgroundColor(backgroundColor);
                    verseTextTag.setTextColor(textColor);
                    numberTextTag.setTextColor(highlightColor);
                    actionImgTag.setColorFilter(highlightColor);
                    headingTextTag.setTextColor(secondaryTextColor);
                    fbImgTag.setColorFilter(context.getResources().getColor(R.color.ualmondCorrupt));

                    // Parsed before the "0" check; for an unmarked verse the value goes unused. A
                    // mark number is mapped to a color name and then to that color's value.
                    int colorNumber = Integer.parseInt(marked);
                    if (!marked.equals("0")) {
                        view.setBackgroundColor(utils.getColorValue(context, utils.getColorName(colorNumber)));
                        if (themeMode == AppCompatDelegate.MODE_NIGHT_YES) {
                            headingTextTag.setTextColor(context.getResources().getColor(R.color.oamuwrPerishe));
                            fbImgTag.setColorFilter(context.getResources().getColor(R.color.njustThanksg));
                            actionImgTag.setColorFilter(context.getResources().getColor(R.color.oamuwrPerishe));
                            numberTextTag.setTextColor(context.getResources().getColor(R.color.oamuwrPerishe));
                        }
                    } else {
                        view.setBackgroundColor(numberText == targetVerse ? getResources().getColor(R.color.azkyrGood) : backgroundColor);
                    }
                }

                // Set both ways so that a recycled row loses italic when the new verse is not
                // italic.
                int fontStyle = italic.equals("1") ? Typeface.ITALIC : Typeface.NORMAL;
                verseTextTag.setTypeface(null, fontStyle);

                // Numbers hide only when both the field and the captured flag are false. The view
                // shrinks to 10 dp and becomes INVISIBLE rather than GONE, so the verse text keeps
                // a small indent.
                if (!CoverinImpute.this.showNumbers && !showNumbers) {
                    numberTextTag.setWidth(utils.dpToPx(context, 10.0F));
                    numberTextTag.setVisibility(View.INVISIBLE);
                }

                // Listeners are set on every bind and replace those of the recycled row, so each
                // listener captures this row's id, number and text.
                notesTextTag.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        NoteModal.zconductFulfil.show(context, id, 0);
                        noteOpened = true;
                    }
                });

                actionImgTag.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // showContextMenu on a child view is passed up to the ListView. The
                        // ListView builds the AdapterContextMenuInfo for this row, which
                        // onCreateContextMenu and onContextItemSelected then use.
                        openContextMenu(view);
                    }
                });

                fbImgTag.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Share text in the "FB" format, built from book, chapter, this row's
                        // number and the verse text as it was before HTML rendering.
                        String verForTextFb = utils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(numberText), verseText);

                        analytics.logEvent(context, "Verse", "Menu", "Facebook");

                        // The post quotes the verse and links to this package's store listing,
                        // with referrer parameters that name the source and medium.
                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setQuote(verForTextFb)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                        + getPackageName()))
                                .build();
                        ShareDialog facebookShare = new ShareDialog(CoverinImpute.this);
                        facebookShare.show(shareLinkContent);
                    }
                });

                return view;
            }

        };
    }

    /**
     * The action-bar up arrow takes the same path as the back key, including the speech release
     * and the back-press counter.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Filters the list while the user types. A non-empty query shows emptyView and filters through
     * the FilterQueryProvider set in onCreate. An empty query filters with "", which keeps the
     * current cursor, clears searching and restarts loader 112 so the whole chapter is loaded
     * again. Synchronized, so overlapping calls on this instance run one at a time.
     */
    @Override
    public synchronized boolean onQueryTextChange(String query) {
        if (query != null && !query.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }
        searching = true;
        if (query != null && query.equals("")) {
            cursorAdapter.getFilter().filter("");
            searching = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else {
            cursorAdapter.getFilter().filter(query);
        }
        return true;
    }

    /**
     * Queries the provider's verse URI with the chapter number as the selection string and the
     * book number in the sort-order argument. The id and args are ignored, so each restart of 112
     * reloads the chapter on screen.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = BibleProvider.getInstance().versUri;
        return new CursorLoader(context, uri, null, String.valueOf(chapterNumber), null, String.valueOf(bookNumber));
    }

    /**
     * Returning false leaves submit to the SearchView's default handling; filtering already
     * happens on every change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Releases speech and counts back presses in AppState.backCount, which is shared across
     * screens. In "Remember" mode it first starts GirlsAbiez for this book. From the tenth counted
     * press on, it shows a three-button dialog instead of going back: one button exits the task,
     * one opens a URL from resources and exits, and one resets the count and goes back normally.
     * Below ten it goes back at once.
     */
    @Override
    public void onBackPressed() {

        releaseTts();

        AppState.backCount++;
        if (openMode != null && openMode.equals("Remember")) {
            Intent intent = new Intent(this, GirlsAbiez.class);
            intent.putExtra("Book", bookNumber);
            intent.putExtra("BookName", bookName);
            intent.putExtra("nwhetherItham", "Remember");
            startActivity(intent);
        }
        if (AppState.backCount >= 10) {
            optionsDialog = new Dialog(this, R.style.jalreadyFooli);
            optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionsDialog.setCancelable(true);

            LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.himse_hilki, null);

            Button closeBtn = layout.findViewById(R.id.yes);
            Button rateBtn = layout.findViewById(R.id.more);
            Button shareBtn = layout.findViewById(R.id.no);

            optionsDialog.setContentView(layout);
            // The dialog is shown only while the activity is not finishing, so no window is
            // attached to an activity that is going away.
            if (activity != null && !activity.isFinishing()) {
                optionsDialog.show();
            }

            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    optionsDialog.dismiss();
                    optionsDialog.cancel();
                    // Each exit button resets the count so the next run starts from zero. The
                    // foreground and running flags are cleared before finishAffinity closes this
                    // activity and those below it in the task.
                    AppState.backCount = 0;
                    AppState.inForeground = false;
                    utils.setAppRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });

            rateBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    optionsDialog.dismiss();
                    optionsDialog.cancel();
                    AppState.backCount = 0;
                    analytics.logEvent(context, "Exit menu", "Button", "More");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.gtestifyInter)));
                    startActivity(intent);
                    utils.setAppRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });

            shareBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AppState.backCount = 0;
                    optionsDialog.dismiss();
                    // Calls the superclass directly; calling onBackPressed here would run this
                    // override again and count another press.
                    CoverinImpute.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Flags the change so onResume does not show an interstitial for this instance.
        needsRefresh = true;
    }

    /**
     * Handles an item from the verse context menu. The AdapterContextMenuInfo gives the position,
     * used to move the shared cursor; the target view, whose ViewHolder supplies the shown number,
     * text, comment and note; and info.id, the verse id passed to the database and the note modal.
     * Share strings in the "FB", "Other" and "WA" formats are built before the switch. Unhandled
     * ids, and an empty cursor, go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;

        currentCursor = cursorAdapter.getCursor();
        // The cursor is moved to the pressed row so that the "mark" read in the mark case refers
        // to this verse.
        currentCursor.moveToPosition(position);
        if (currentCursor.getCount() != 0 && currentCursor != null) {
            LinearLayout targetView = (LinearLayout) info.targetView;

            VerseAdapter.ViewHolder viewHolder = (VerseAdapter.ViewHolder) targetView.getTag();

            TextView verseNumber = viewHolder.verseNumber;
            TextView verseText = viewHolder.verseText;
            TextView verseComment = viewHolder.comment;
            TextView verseNote = viewHolder.note;

            final String idVerForText = String.valueOf(info.id);
            final String numberVerForText = String.valueOf(verseNumber.getText());
            final String verForText = String.valueOf(verseText.getText());
            final String comText = String.valueOf(verseComment.getText());
            final String noteText = String.valueOf(verseNote.getText());

            final String verForTextFb = utils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), numberVerForText, verForText);
            final String verForTextOther = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), numberVerForText, verForText);
            final String verForTextWa = utils.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), numberVerForText, verForText);

            switch (item.getItemId()) {
                case R.id.share:

                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Share");
                    }

                    // A plain-text chooser carrying the "Other" share format and a subject from
                    // resources.
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.vvillaAtwqr));
                    share.putExtra(Intent.EXTRA_TEXT, verForTextOther);
                    share.setType("text/plain");
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.gishmaSeen)));

                    return true;

                case R.id.face:

                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                    }

                    ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                            .setQuote(verForTextFb)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                    + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                    + getPackageName()))
                            .build();

                    ShareDialog facebookShare = new ShareDialog(this);
                    facebookShare.show(shareLinkContent);

                    return true;

                case R.id.copy:

                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Copy");
                    }

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verForTextOther);
                        clipboard.setPrimaryClip(clip);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
                    }

                    return true;

                case R.id.copycom:

                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
                    }

                    // Copying commentary is skipped when the row's comment text is empty.
                    if (!comText.equals("")) {
                        ClipboardManager commentClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (commentClipboard != null) {
                            ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comText);
                            commentClipboard.setPrimaryClip(clip);
                            utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
                        }
                    }
                    return true;

                // Item added at runtime by onCreateContextMenu when the verse has a note; it
                // copies the note text.
                case 7777:

                    ClipboardManager noteClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (noteClipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteText);
                        noteClipboard.setPrimaryClip(clip);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
                    }
                    return true;

                case R.id.note:

                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Notes");
                    }

                    // The verse id goes back to an int for the note modal, which opens for this
                    // verse.
                    NoteModal.zconductFulfil.show(context, Integer.parseInt(idVerForText), 0);
                    noteOpened = true;

                    return true;

                case R.id.share_as_img:

                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                    }

                    // Draws the verse over a randomly chosen background and shares it as an image,
                    // passing the chapter count, number and book for the caption.
                    utils.shareAsImage(context, "Verse", chapterCount, verForText, bookName, numberVerForText, chapterNumber, bookNumber, utils.getRandomBackgroundId(context));

                    return true;

                case R.id.whats:

                    // Sends to the messaging app whose package is set on the intent, only when
                    // utils reports that app as installed. If the app has no matching activity,
                    // the exception is caught and nothing happens.
                    if (utils.isWhatsAppInstalled(context)) {
                        try {
                            if (analytics != null) {
                                analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                            }
                            Intent sendWa = new Intent();
                            sendWa.setAction(Intent.ACTION_SEND);
                            sendWa.setPackage("com.whatsapp");
                            sendWa.putExtra(Intent.EXTRA_TEXT, verForTextWa);
                            sendWa.setType("text/plain");
                            startActivity(sendWa);
                        } catch (ActivityNotFoundException ex) {
                        }
                    }

                    return true;

                case R.id.listen:

                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Listen");
                    }

                    // The same control stops and starts speech. While speaking, it stops and
                    // resets the sound icon. Otherwise it reads this verse at once if the engine
                    // is ready, or starts the engine in mode 2 so onInit reads the verse when
                    // ready.
                    if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {

                        ttsRef.get().stop();
                        soundIcon.setColorFilter(getResources().getColor(R.color.ltalebeMted));

                    } else {

                        if (ttsReady) {
                            speakVerse(verForText, numberVerForText);
                        } else {
                            startTts(2, verForText, numberVerForText);
                        }
                    }
                    return true;

                case R.id.mark:

                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Mark");
                    }

                    // The row's color comes from its background, which getView always sets with
                    // setBackgroundColor, so the background is a ColorDrawable. That color is
                    // where the color sheet or the clearing fade starts.
                    int color = ((ColorDrawable) targetView.getBackground()).getColor();

                    // An unmarked verse opens the color sheet. A marked one is set back to 0 and
                    // fades from its color to the background over 300 ms.
                    if (currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark")).equals("0")) {

                        showColorSheet(idVerForText, position, color, numberVerForText, verForText);

                    } else {
                        database.setMark(idVerForText, 0);
                        utils.animateBackground(context, targetView, color, backgroundColor, 300, 0);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wincenseSeals)), "SHORT", 3);
                    }

                    // Reloading makes the cursor's mark column, and the rows built from it, match
                    // the database after the change.
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;

                case R.id.fav:

                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Favorites");
                    }

                    // The boolean from toggleFavorite picks which of two messages is shown.
                    if (database.toggleFavorite(idVerForText)) {
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gforestShow)), "SHORT", 1);
                    } else {
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wscribeMaaseia)), "SHORT", 1);
                    }

                    // The reload refreshes the rows after the favorite change.
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);

                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the screen in order: layout, orientation check, ad setup, action-bar title,
     * preferences, banner choice, colors, intent extras, list and loading overlay, loader start,
     * adapter, scroll to the target verse, bottom-bar controls, list click and filter handlers,
     * and swipe gestures.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mourned_vsjgb);

        // AppState.lastOrientation outlives this activity, and 0 there means no orientation has
        // been recorded yet. A recorded value that differs from the current orientation sets
        // needsRefresh, which suppresses the interstitial.
        int currentOrientation = getResources().getConfiguration().orientation;

        if (AppState.lastOrientation != 0) {
            if (AppState.lastOrientation != currentOrientation) {
                needsRefresh = true;
                AppState.lastOrientation = currentOrientation;
            }
        } else {
            AppState.lastOrientation = currentOrientation;
        }

        activity = this;
        ActionBar ab = getSupportActionBar();

        utils.applyWindowStyle(context, getWindow());

        // Ad setup and the ad configuration load run only when the AdMob ads are enabled and the
        // device is online.
        if (AppState.admobEnabled && utils.isOnline(context)) {
            utils.initAds(context.getApplicationContext());
            utils.loadAdConfig(context.getApplicationContext());
        }

        rootView = findViewById(android.R.id.content);

        bottomPanel = findViewById(R.id.vbaptiPromi);
        adContainer = findViewById(R.id.isuddenCqdnt);

        emptyView = findViewById(android.R.id.empty);

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(this);

            View v = inflater.inflate(R.layout.escaped_supplic, null);
            titleView = v.findViewById(R.id.pjosiaXryso);
            ab.setCustomView(v);
            ab.setDisplayShowCustomEnabled((true));
        }

        // fontSize defaults to the number in a string resource; onResume turns it into a font
        // scale. modType defaults to 1, which is AppCompatDelegate.MODE_NIGHT_NO.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.lmelchiEvenin)));
        bookTotal = preferences.getInt("bookTotal", 0);

        showComments = preferences.getBoolean("showComments", true);
        showNotes = preferences.getBoolean("showNotes", true);
        showNumbers = preferences.getBoolean("showNumbers", true);
        boolean noBanner = preferences.getBoolean("noBanner", false);
        themeMode = preferences.getInt("modType", 1);
        purchased = preferences.getBoolean("isPurchased", false);
        // App-wide counter of chapter screens opened, raised once per creation.
        AppState.versesOpened++;

        AppState.textFormat = preferences.getString("geatenVqrhn", "DEFAULT");

        if (analytics != null) {
            analytics.logScreen(this, "Verses");
        }

        LinearLayout contentView = findViewById(R.id.contenido);

        // The banner type picks the first ad to try: 0 removes the ad area and its padding, 1 is
        // Facebook native, 2 AdMob native, 3 the web banner and 4 the AdMob banner. Types 1, 2 and
        // 4 then hand off to one another through the waterfall. Nothing is loaded offline, with
        // noBanner set, or after purchase.
        if (utils.isOnline(context) && !noBanner && !purchased) {
            switch (utils.getBannerType(this)) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        contentView.setPadding(0, 0, 0, 0);
                    }
                    break;

                case 1:
                    loadFacebookNative();
                    break;

                case 2:
                    loadAdmobNative();
                    break;

                case 3:
                    loadWebBanner();
                    break;

                case 4:
                    loadAdmobBanner();
                    break;
            }
        }

        // Hides the ad area and removes the content padding kept for it.
        if (noBanner || purchased) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                contentView.setPadding(0, 0, 0, 0);
            }
        }

        backgroundColor = getResources().getColor(R.color.kwithheDisgrac);
        textColor = getResources().getColor(R.color.njustThanksg);
        highlightColor = getResources().getColor(R.color.ltalebeMted);
        accentColor = getResources().getColor(R.color.oamuwrPerishe);
        secondaryTextColor = getResources().getColor(R.color.wdisobeTherei);

        // The saved night mode is applied before any row is styled.
        AppCompatDelegate.setDefaultNightMode(themeMode);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras default to 0 or null. "Ver" 0 means no target verse, and "Daily" 0
            // means the screen was not opened from the daily entry.
            bookNumber = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            targetVerse = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            openedFromDaily = extras.getInt("Daily");
            openMode = extras.getString("nwhetherItham");
            if (openMode != null) {
                // These two modes mark the app as opened from a reminder in AppState.
                if (openMode.equals("Daily") || openMode.equals("Remember")) {
                    AppState.openedFromReminder = true;
                }
            }
            // Opening from the daily entry saves this chapter as the last read for the book and
            // this book as the last book, then cancels the notification posted under that id.
            if (openedFromDaily == 1) {

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookNumber);
                editor.apply();

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(3010);
                }
            }
        }

        listView = findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);
        // Single choice mode, with a selector color, lets a tapped row show as selected.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.fgarrisAdst);

        //CREATE LOADER PROGRESS
        loadingLayout = new RelativeLayout(context);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.kwithheDisgrac));

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);

        // The spinner is both the list's empty view and the overlay in loadingLayout. onLoadFinished hides
        // the overlay once rows arrive.
        listView.setEmptyView(progressBar);

        // The spinner is 100 by 100 pixels, centered in the overlay.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, layoutParams);
        rootView.addView(loadingLayout);

        // forceLoad starts a fresh query at once, even when initLoader returns an existing loader.
        LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();

        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));

        // bookId is looked up from bookNumber; every heading, comment and note query that follows
        // uses it.
        bookId = database.getBookNumber(bookNumber);

        cursorAdapter = createVerseAdapter(showComments, showNotes, showNumbers);
        listView.setAdapter(cursorAdapter);

        // Scrolling is posted so it runs after the list is laid out. Verse n is taken to be at
        // position n - 1: verse 5 scrolls to position 4 with a 120 ms animation, then setSelection
        // jumps there. Any exception is ignored.
        if (targetVerse != 0) {
            listView.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(targetVerse - 1, 0, 120);
                        listView.setSelection(targetVerse - 1);
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        ImageView homeBtn = findViewById(R.id.home);
        homeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The home icon opens the main screen; this screen stays on the back stack.
                Intent intent = new Intent(CoverinImpute.this, MainActivity.class);
                startActivity(intent);
            }
        });

        ImageView prevArrow = findViewById(R.id.prev);
        ImageView nextArrow = findViewById(R.id.next);

        // The previous arrow is dimmed at book 1, chapter 1, and the next arrow at the last
        // chapter of book bookTotal. Both stay clickable, and navigateChapter does nothing at
        // these ends.
        if (bookNumber == 1 && chapterNumber == 1) {
            prevArrow.setColorFilter(getResources().getColor(R.color.xtalentExpanse));
        } else {
            prevArrow.setColorFilter(getResources().getColor(R.color.ltalebeMted));
        }

        if (bookNumber == bookTotal && chapterNumber == chapterCount) {
            nextArrow.setColorFilter(getResources().getColor(R.color.xtalentExpanse));
        } else {
            nextArrow.setColorFilter(getResources().getColor(R.color.ltalebeMted));
        }

        prevArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                navigateChapter("prev");
            }
        });

        nextArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                navigateChapter("next");
            }
        });

        soundIcon = findViewById(R.id.sound);
        soundIcon.setColorFilter(getResources().getColor(R.color.ltalebeMted));

        // Same stop-or-start logic as the Listen menu item, reading the whole chapter in mode 1
        // when the engine is not ready yet.
        soundIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.ltalebeMted));
                } else {
                    if (ttsReady) {
                        speakChapter(cursorAdapter.getCursor());
                    } else {
                        startTts(1, "", "");
                    }
                }
            }
        });

        commentsIcon = findViewById(R.id.comments);

        // Hidden when the text has no commentary, by the same resource flag getView checks;
        // otherwise tinted to match the current toggle.
        if (getResources().getString(R.string.pkingsJerem).equals("0")) {
            commentsIcon.setVisibility(View.GONE);
        } else {
            commentsIcon.setColorFilter(showComments ? getResources().getColor(R.color.ltalebeMted) : getResources().getColor(R.color.efamilHappens));
            commentsIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    toggleOption(1);
                }
            });
        }

        notesIcon = findViewById(R.id.notes);

        // The notes icon follows the same rule with the notes resource flag.
        if (getResources().getString(R.string.rarchitZoka).equals("0")) {
            notesIcon.setVisibility(View.GONE);
        } else {
            notesIcon.setColorFilter(showNotes ? getResources().getColor(R.color.ltalebeMted) : getResources().getColor(R.color.efamilHappens));
            notesIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    toggleOption(2);
                }
            });
        }

        numbersIcon = findViewById(R.id.numbers);
        // The numbers icon is always shown, tinted for the current toggle.
        numbersIcon.setColorFilter(showNumbers ? getResources().getColor(R.color.ltalebeMted) : getResources().getColor(R.color.efamilHappens));
        numbersIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                toggleOption(3);
            }
        });

        ImageView textIcon = findViewById(R.id.text);
        textIcon.setColorFilter(getResources().getColor(R.color.ltalebeMted));
        // Opens the font-size modal with this chapter's position so the modal can reopen the same
        // place.
        textIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                analytics.logEvent(context, "Chapter", "Click", "Font");
                FontSizeModal.zconductFulfil.show(context, targetVerse, bookNumber, chapterNumber, chapterCount, bookName, openedFromDaily);
                textSizeOpened = true;
            }
        });

        // Registering the list lets a long press, or a menu icon in a row, open the verse menu
        // built in onCreateContextMenu.
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

                // Tapping a row toggles its mark, the same way as the Mark menu item: an unmarked
                // verse opens the color sheet, and a marked one is cleared with a fade that
                // receives openedFromDaily. The loader restart then refreshes the rows.
                currentCursor = (Cursor) cursorAdapter.getItem(position);
                if (currentCursor != null) {

                    VerseAdapter.ViewHolder viewHolder = (VerseAdapter.ViewHolder) view.getTag();

                    TextView verseTextView = viewHolder.verseText;
                    TextView verseNumberView = viewHolder.verseNumber;

                    final String verForText = String.valueOf(verseTextView.getText());
                    final String numberVerForText = String.valueOf(verseNumberView.getText());
                    final String idVerForText = String.valueOf(id);

                    String marked = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    int color = ((ColorDrawable) view.getBackground()).getColor();

                    if (marked.equals("0")) {
                        showColorSheet(idVerForText, position, color, numberVerForText, verForText);
                    } else {
                        database.setMark(idVerForText, 0);
                        utils.animateBackground(context, view, color, backgroundColor, 300, openedFromDaily);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wincenseSeals)), "SHORT", 3);
                    }

                    view.setSelected(true);
                    LoaderManager.getInstance(activity).restartLoader(112, null, CoverinImpute.this);
                }
            }
        });

        // Serves adapter filtering for search. One character reloads the whole chapter, two or
        // more search within it, and an empty or null constraint keeps the current cursor.
        // Example: typing "l" keeps all verses, while "lo" calls searchVerses with "lo".
        cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence constraint) {
                if (constraint != null && constraint.length() != 0) {
                    if (constraint.length() > 1) {
                        return database.searchVerses(bookNumber, chapterNumber, constraint.toString());
                    } else {
                        return database.getVerses(bookNumber, chapterNumber);
                    }
                }
                return cursorAdapter.getCursor();
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the title opens the chapter picker for this book.
                ChaptersModal.zconductFulfil.show(context, bookNumber, chapterCount, bookName);
                chaptersOpened = true;
            }
        });

        // Swipes move to the next or previous chapter; the other two callbacks show or hide the
        // bottom control bar.
        SwipeTouchListener customGesture = new SwipeTouchListener(context) {

            @Override
            public void onSwipeNext() {
                navigateChapter("next");
            }

            @Override
            public void onSwipePrevious() {
                navigateChapter("prev");
            }

            @Override
            public void onShowControls() {
                bottomPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideControls() {
                bottomPanel.setVisibility(View.GONE);
            }
        };

        listView.setOnTouchListener(customGesture);
    }

    /**
     * Inflates the verse menu and adjusts it to the pressed row, using the texts shown in its
     * ViewHolder. Copy-commentary is hidden when commentary is off, or the comment line is empty
     * or equals one fixed resource text. The share item shows only when the messaging app is
     * installed. Favorites and mark are retitled from the database and the row color.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.thirty_arrived, menu);

        MenuItem favMenu = menu.findItem(R.id.fav);
        MenuItem markMenu = menu.findItem(R.id.mark);
        MenuItem whatsMenu = menu.findItem(R.id.whats);
        MenuItem noteMenu = menu.findItem(R.id.note);
        MenuItem copyComen = menu.findItem(R.id.copycom);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout targetView = (LinearLayout) info.targetView;

        VerseAdapter.ViewHolder viewHolder = (VerseAdapter.ViewHolder) targetView.getTag();
        TextView verComen = viewHolder.comment;
        TextView verNote = viewHolder.note;

        final String commText = String.valueOf(verComen.getText());
        final String idVerForText = String.valueOf(info.id);
        final String noteText = String.valueOf(verNote.getText());

        if (getResources().getString(R.string.pkingsJerem).equals("0")) {
            copyComen.setVisible(false);
        }

        if ((commText.equals("")) || (commText.contentEquals(context.getResources().getText(R.string.dvesseProst)))) {
            copyComen.setVisible(false);
        }

        if (getResources().getString(R.string.rarchitZoka).equals("0")) {
            noteMenu.setVisible(false);
        } else {
            // With notes on and a note shown that is neither empty nor a fixed resource text, the
            // note item is retitled and item 7777, order 9, is added to copy the note.
            if (!noteText.equals("") && !noteText.contentEquals(context.getResources().getText(R.string.mcanaaniInnocen))) {
                noteMenu.setTitle(getResources().getText(R.string.jdaintBeaut));
                menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.gstoreIrdym));
            }
        }

        whatsMenu.setVisible(utils.isWhatsAppInstalled(context));

        if (database.isFavorite(idVerForText)) {
            favMenu.setTitle(getResources().getText(R.string.mseventySearch));
        }

        // A row counts as unmarked only when its background equals backgroundColor, so the target
        // verse's own background color also gets the second title.
        if (((ColorDrawable) targetView.getBackground()).getColor() == (backgroundColor)) {
            markMenu.setTitle(getResources().getText(R.string.frevelatWatcher));
        } else {
            markMenu.setTitle(getResources().getText(R.string.rcloudShamef));
        }
    }

    /**
     * Builds the top menu from two resources, wires the search view to this activity, and titles
     * the three toggles and the night item from the current state. Expanding search sets searching
     * and dims the sound icon; collapsing clears it and hides emptyView. The menu is kept in
     * optionsMenu for toggleOption.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.northw_separat, menu);
        inflater.inflate(R.menu.dunghil_valley, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.icreepExulti);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // The hint names the book and chapter being searched.
        searchView.setQueryHint(getResources().getString(R.string.lunlawfHead) + " " + bookName + " " + chapterNumber + "...");

        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem showComen = menu.findItem(R.id.comen);
        MenuItem showNote = menu.findItem(R.id.note);
        MenuItem showNumer = menu.findItem(R.id.numbers);
        MenuItem showNight = menu.findItem(R.id.menu_night);

        if (showComments) {
            showComen.setTitle(getResources().getString(R.string.eclothiLoves));
        }

        if (showNotes) {
            showNote.setTitle(getResources().getString(R.string.pbenaiahWsvmt));
        }

        if (showNumbers) {
            showNumer.setTitle(getResources().getString(R.string.emeltedMaste));
        }

        if (themeMode == AppCompatDelegate.MODE_NIGHT_YES) {
            showNight.setTitle(getResources().getString(R.string.uhandFour));
        }

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                analytics.logEvent(context, "Chapter", "Click", "Search");
                searching = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.efamilHappens));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                searching = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundIcon.setColorFilter(getResources().getColor(R.color.ltalebeMted));
                return true;
            }
        });

        optionsMenu = menu;
        return true;
    }

    /**
     * Tears down in order: speech, ad objects and the web view, the list adapter, the pending
     * message, the cursor, dialogs and any modals this instance opened. Then it clears the
     * foreground flag before calling super.onDestroy.
     */
    @Override
    public void onDestroy() {
        releaseTts();

        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (admobBanner != null) {
            admobBanner.destroy();
        }

        if (webBanner != null) {
            webBanner.destroy();
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        if (viewHolder != null) {
            viewHolder = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
        }

        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        if (cursorAdapter != null) {
            // swapCursor(null) detaches the cursor from the adapter; the last cursor used here is
            // closed just below.
            cursorAdapter.swapCursor(null);
        }

        if (currentCursor != null) {
            currentCursor.close();
        }

        if (optionsDialog != null) {
            optionsDialog.dismiss();
            optionsDialog.cancel();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        if (noteOpened) {
            NoteModal.zconductFulfil.close();
        }

        if (chaptersOpened) {
            ChaptersModal.zconductFulfil.close();
        }

        if (textSizeOpened) {
            FontSizeModal.zconductFulfil.close();
        }

        AppState.inForeground = false;

        super.onDestroy();
    }


    /**
     * Runs when an existing instance receives a new intent; needsRefresh suppresses the next
     * interstitial. The "nwhetherItham" key is read as an int here, and Bundle.getInt returns 0
     * when the value is missing or of another type. A value of 1 shows one message, any other
     * non-zero value shows another, each 300 ms after the reload starts.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        needsRefresh = true;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            int origin = extras.getInt("nwhetherItham");

            if (origin != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);

                int msgId = (origin == 1) ? R.string.acaptiOhmcs : R.string.zmedebaCharge;

                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(msgId)), "LONG", 2);
                    }
                };

                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    /**
     * Top menu dispatch. Items that open another screen set i and fall through to one
     * startActivity at the end. Items handled in place return true directly, and unknown ids go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = null;

        int menuId = item.getItemId();

        if (menuId == R.id.init) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Home");
            }
            i = new Intent(this, MainActivity.class);

        } else if (menuId == R.id.favorites) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Favorites");
            }
            i = new Intent(this, NumberYahwehs.class);

        } else if (menuId == R.id.notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Notes");
            }
            i = new Intent(this, NotesActivity.class);

        } else if (menuId == R.id.highlighted) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Highlighted");
            }
            i = new Intent(this, PromiseDesert.class);

        } else if (menuId == R.id.chapters) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Chap modal");
            }
            ChaptersModal.zconductFulfil.show(context, bookNumber, chapterCount, bookName);
            chaptersOpened = true;
            return true;

        } else if (menuId == R.id.listen) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Listen");
            }

            // While speech is playing, Listen only stops it. Otherwise it reads the chapter, or
            // starts the engine in mode 1 when it is not ready.
            if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                ttsRef.get().stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.ltalebeMted));
                return true;
            }

            if (ttsReady) {
                speakChapter(cursorAdapter.getCursor());
            } else {
                startTts(1, "", "");
            }
            return true;

        } else if (menuId == R.id.comen) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
            }
            toggleOption(1);
            return true;

        } else if (menuId == R.id.note) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
            }
            toggleOption(2);
            return true;

        } else if (menuId == R.id.numbers) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
            }
            toggleOption(3);
            return true;

        } else if (menuId == R.id.menu_daily) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Daily");
            }

            // The saved list is read by index: 0 chapter count, 1 text, 2 book id, 3 book name, 4
            // verse number, 5 chapter and 7 background. A non-empty list must hold at least 8
            // entries.
            ArrayList<String> dailyVerse = utils.readList(context, "dailyVerse");

            // An empty saved list does nothing. A non-empty list is parsed into the arguments that
            // shareAsImage needs to draw the daily verse.
            if (dailyVerse.size() > 0) {
                int dailyChapterCount = Integer.parseInt(dailyVerse.get(0));
                String dailyText = dailyVerse.get(1);
                int dailyBookId = Integer.parseInt(dailyVerse.get(2));
                String dailyBookName = dailyVerse.get(3);
                String dailyVerseNumber = dailyVerse.get(4);
                int dailyChapter = Integer.parseInt(dailyVerse.get(5));
                int dailyBackground = Integer.parseInt(dailyVerse.get(7));

                utils.shareAsImage(context, "Verse", dailyChapterCount, dailyText, dailyBookName, dailyVerseNumber, dailyChapter, dailyBookId, dailyBackground);
            }

            return true;

        } else if (menuId == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Random");
            }
            // The random screen is told its mode through the same extra key this activity reads.
            i = new Intent(this, FirstbOverfl.class);
            i.putExtra("nwhetherItham", "Random");

        } else if (menuId == R.id.text_size) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
            }
            FontSizeModal.zconductFulfil.show(context, targetVerse, bookNumber, chapterNumber, chapterCount, bookName, openedFromDaily);
            textSizeOpened = true;
            return true;

        } else if (menuId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Remove ads");
            }
            i = new Intent(this, SubscriptionActivity.class);

        } else if (menuId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
            }
            i = new Intent(this, SettingsActivity.class);

        } else if (menuId == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Top Menu", "Night");
            }

            // Only light mode, MODE_NIGHT_NO, switches to dark; dark and any other stored mode
            // switch to light. The choice is saved as modType, speech is released, and the
            // activity is recreated so the new theme takes effect.
            if (themeMode != AppCompatDelegate.MODE_NIGHT_YES && themeMode == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                themeMode = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                themeMode = AppCompatDelegate.MODE_NIGHT_NO;
            }

            preferences.edit().putInt("modType", themeMode).apply();

            if (activity != null && !activity.isFinishing()) {
                releaseTts();
                activity.recreate();
            }

            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }

        if (i != null) {
            startActivity(i);
        }

        return true;
    }

    /**
     * Pauses ads and the web view, drops the listener reference, resets the sound icon, closes the
     * chapters modal, cancels the pending message and dismisses the color sheet. Speech itself is
     * stopped later, in onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppState.inForeground = false;

        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.ltalebeMted));
        }

        if (utils.isOnline(this) && webBanner != null) {
            webBanner.onPause();
        }

        if (chaptersOpened) {
            ChaptersModal.zconductFulfil.close();
        }
        if (admobBanner != null) {
            admobBanner.pause();
        }
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        needsRefresh = true;
    }

    /**
     * Applies the font scale, then resumes ads and the web view, dismisses any leftover color
     * sheet and may show an interstitial.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppState.inForeground = true;

        // The scale is built by joining strings: fontSize 5 gives "1.5f", a scale of 1.5, while 12
        // gives 1.12 and 0 gives 1.0. Float.parseFloat accepts the trailing f.
        float size = Float.parseFloat("1." + fontSize + "f");
        utils.applyFontScale(this, getResources().getConfiguration(), size);

        if (admobBanner != null) {
            admobBanner.resume();
        }
        if (utils.isOnline(this) && webBanner != null) {
            webBanner.onResume();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        if (openMode != null) {
            // The interstitial shows only when openMode is set, needsRefresh is false, the mode is
            // not After, Daily or Remember, and nothing was purchased.
            if (!needsRefresh && !openMode.equals("After") && !openMode.equals("Daily") && !openMode.equals("Remember") && !purchased) {
                utils.showInterstitial(context, activity);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Playback stops but the engine is kept, so speech can resume quickly after the screen
        // returns.
        stopTts();

        AppState.inForeground = false;

        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.ltalebeMted));
        }
        // The native ad is destroyed when the screen stops; loadAdmobNative replaces it on a later
        // load.
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        super.onStop();
        if (textSizeOpened) {
            FontSizeModal.zconductFulfil.close();
        }
    }

    /**
     * The loader's data is going away, so the adapter lets go of its cursor and the returned
     * cursor is closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            Cursor c = cursorAdapter.swapCursor(null);
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Opens the next or previous chapter as a new instance of this activity, after stopping speech
     * and closing the color sheet. The chapter opened is saved as a string under "last" plus its
     * book's name. At a book's edge it moves to the next book at chapter 1, or to the previous
     * book at its last chapter, with the name and chapter count taken from the database. When
     * opened from the daily entry this instance finishes; otherwise it stays on the back stack.
     */
    public void navigateChapter(String direction) {

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        switch (direction) {

            case "next":
                stopTts();

                if (chapterNumber != chapterCount) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();

                    // The intent carries no verse, so the new screen opens at the top without a
                    // target verse.
                    Intent intent = new Intent(this, CoverinImpute.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("nwhetherItham", "Verse");
                    if (openedFromDaily != 0) {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.servic_rescue, R.anim.believe_destruc);
                } else {
                    int book = bookNumber + 1;
                    // Past the last book, nothing opens; only the speech stop and sheet dismissal
                    // have happened.
                    if (book <= bookTotal) {
                        String title = database.getBookName(book);
                        int chapterQuantity = database.getChapterCount(book);

                        SharedPreferences.Editor ed = preferences.edit();
                        ed.putString("last" + title, String.valueOf(1));
                        ed.apply();

                        Intent intent = new Intent(this, CoverinImpute.class);
                        intent.putExtra("Book", book);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", chapterQuantity);
                        intent.putExtra("BookName", title);
                        intent.putExtra("nwhetherItham", "Verse");
                        if (openedFromDaily != 0) {
                            finish();
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.servic_rescue, R.anim.believe_destruc);
                    }
                }
                break;

            case "prev":
                stopTts();

                if (chapterNumber != 1) {
                    SharedPreferences.Editor ed = preferences.edit();
                    ed.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    ed.apply();

                    Intent intent = new Intent(this, CoverinImpute.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("nwhetherItham", "Verse");
                    if (openedFromDaily != 0) {
                        finish();
                    }
                    startActivity(intent);
                } else {
                    // Example: going back from book 3, chapter 1, when book 2 has 40 chapters,
                    // opens book 2 at chapter 40 and saves "40" under book 2's name. At book 1 the
                    // method returns without a transition.
                    int book = bookNumber - 1;
                    if (book == 0) {
                        return;
                    }
                    String title = database.getBookName(book);
                    int chapterQuantity = database.getChapterCount(book);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + title, String.valueOf(chapterQuantity));
                    editor.apply();

                    Intent intent = new Intent(this, CoverinImpute.class);
                    intent.putExtra("Book", book);
                    intent.putExtra("Chap", chapterQuantity);
                    intent.putExtra("ChapQuant", chapterQuantity);
                    intent.putExtra("BookName", title);
                    intent.putExtra("nwhetherItham", "Verse");
                    if (openedFromDaily != 0) {
                        finish();
                    }
                    startActivity(intent);
                }

                // The backward transition runs for both prev branches; the early return at book 0
                // skips it.
                overridePendingTransition(R.anim.morning_writer, R.anim.where_cities);
                break;
        }
    }


    /**
     * Parameter map for the HashMap forms of speak and playSilence. The utterance id is what the
     * progress listener receives, and the ids "Chapter", "Header", "Silence" and "Verse" are what
     * onDone compares.
     */
    private HashMap<String, String> buildTtsParams(String utteranceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        return params;
    }

    /**
     * Queues the chapter for speech from row speechIndex on. Everything uses QUEUE_ADD, so
     * utterances play in order after anything already queued. It refuses with a toast when the
     * engine is not ready or a search is active. speechCount is set to the cursor's row count for
     * the listener's end check.
     */
    private void speakChapter(Cursor cursor) {
        if (analytics != null) {
            analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        }

        if (!ttsReady || searching) {
            Toast.makeText(activity, getResources().getStringArray(R.array.xsatisfBarachi)[0], Toast.LENGTH_LONG).show();
            return;
        }

        try {
            if (ttsRef == null || ttsRef.get() == null) return;

            HashMap<String, String> paramsDisplay = buildTtsParams("Chapter");
            HashMap<String, String> paramsHeading = buildTtsParams("Header");
            HashMap<String, String> paramsPause = buildTtsParams("Silence");

            if (utils.showsSpeechHint(context)) {
                String text = String.valueOf(getResources().getText(R.string.urehabiaWaverin));
                utils.showMessage(context, rootView, text, "SHORT", 4);
            }

            soundIcon.setColorFilter(getResources().getColor(R.color.njustThanksg));

            // Only a read starting at row 0 first announces book and chapter, followed by a
            // one-second pause.
            if (speechIndex == 0) {
                ttsRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, paramsHeading);
                ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, paramsPause);
            }

            // The announcement is queued before this check, so even without a usable cursor the
            // book and chapter are spoken.
            if (cursor == null || cursor.isClosed()) return;

            speechCount = cursor.getCount();

            // Each row queues its heading, if the database has one, with a 900 ms pause, then its
            // verse text with an 800 ms pause. moveToPosition fails when speechIndex is past the
            // last row, and then no verse is queued.
            if (cursor.moveToPosition(speechIndex)) {
                do {
                    int verseNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
                    String heading = database.getHeading(bookId, chapterNumber, verseNumber);

                    if (heading != null && !heading.equals("")) {
                        ttsRef.get().speak(heading, TextToSpeech.QUEUE_ADD, null);
                        ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, paramsPause);
                    }

                    String verseText = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                    if (verseText != null && !verseText.equals("")) {
                        ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, paramsDisplay);
                        ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, paramsPause);
                    }
                } while (cursor.moveToNext());
            }

            // The closing empty request is queued last; a flush would drop what is queued above.
            ttsRef.get().speak("", TextToSpeech.QUEUE_ADD, paramsDisplay);
        } catch (Resources.NotFoundException ignored) {
        }
    }

    /**
     * Reads one verse: an announcement of book, chapter and verse, a one-second pause, the heading
     * if any, then the text under the id "Verse". That id makes the listener reset progress and
     * restore the sound icon when done. verseNumber must parse as an int for the heading lookup.
     */
    public void speakVerse(String verseText, String verseNumber) {
        if (!ttsReady || searching || ttsRef == null || ttsRef.get() == null) {
            Toast.makeText(activity, getResources().getStringArray(R.array.xsatisfBarachi)[0], Toast.LENGTH_LONG).show();
            return;
        }

        try {
            HashMap<String, String> paramsDisplay = buildTtsParams("Verse");
            HashMap<String, String> paramsHeading = buildTtsParams("Header");
            HashMap<String, String> paramsPause = buildTtsParams("Silence");

            if (utils.showsSpeechHint(context)) {
                String text = String.valueOf(getResources().getText(R.string.urehabiaWaverin));
                utils.showMessage(context, rootView, text, "SHORT", 4);
            }

            soundIcon.setColorFilter(getResources().getColor(R.color.njustThanksg));

            ttsRef.get().speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, paramsHeading);
            ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, paramsPause);

            String heading = database.getHeading(bookId, chapterNumber, Integer.parseInt(verseNumber));
            if (heading != null && !heading.equals("")) {
                ttsRef.get().speak(heading, TextToSpeech.QUEUE_ADD, null);
                ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, paramsPause);
            }

            ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, paramsDisplay);
            // The closing empty request is queued last; a flush would drop what is queued above.
            ttsRef.get().speak("", TextToSpeech.QUEUE_ADD, paramsDisplay);
        } catch (Resources.NotFoundException ignored) {
        }
    }

    /**
     * Stops and shuts down the shared engine and forgets it, so the next request goes through
     * startTts again. The sound icon returns to its idle tint.
     */
    private void releaseTts() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        ttsReady = false;

        if (utteranceListener != null) {
            utteranceListener = null;
        }

        if (soundIcon != null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.ltalebeMted));
        }
    }

    /**
     * Stops playback but keeps the engine and ttsReady, so the next request speaks without setting
     * up again.
     */
    private void stopTts() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    /**
     * Creates and configures a new engine, then speaks: mode 1 reads the chapter, mode 2 reads the
     * given verse, and any other mode only closes the spinner. Setup is asynchronous. The spinner
     * shown now is dismissed by the first start, range or done callback, or on error.
     */
    private void startTts(final int mode, final String verseForText, final String numberVerForText) {
        progressDialog = new ProgressDialog(context);
        // The spinner's title depends on whether a verse number was given, that is, a single verse
        // or the whole chapter.
        progressDialog.setTitle((numberVerForText != null && !numberVerForText.equals(""))
                ? getResources().getString(R.string.tcrushedWill)
                : getResources().getString(R.string.richogBreakin));
        progressDialog.setMessage(getResources().getString(R.string.fimmoraChroni));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);

        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        audioLanguage = sharedPreferences.getString("pref_audio_lang", getString(R.string.nmustarNatives));
        audioVoices = sharedPreferences.getString("pref_audio_voices", null);
        // Stored speed and pitch are in tenths, and 0 means unset, which maps to 1.1 and 0.8.
        // Example: speed 15 gives a rate of 1.5, and pitch 8 gives 0.8.
        speechRate = sharedPreferences.getInt("pref_audio_speed", 0);
        speechPitch = sharedPreferences.getInt("pref_audio_voice", 0);

        speechRate = (speechRate == 0) ? 1.1 : (float) speechRate / 10;
        speechPitch = (speechPitch == 0) ? .8 : (float) speechPitch / 10;

        // An engine from an earlier start is shut down before it is replaced.
        releaseTts();
        // Built on the application context so the engine does not hold this activity. The last
        // argument names the engine package to use.
        ttsRef = new SoftReference<>(new TextToSpeech(CoverinImpute.this.getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (ttsRef != null && ttsRef.get() != null) {
                            // Language, pitch and rate are applied only once initialisation
                            // reports SUCCESS.
                            ttsRef.get().setLanguage(new Locale(audioLanguage));
                            ttsRef.get().setPitch((float) speechPitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }

                        // Apply voice settings if available (for API 21+)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                && audioVoices != null
                                && audioVoices.contains(";")
                                && audioVoices.length() > 1) {

                            // The saved voice is a list of fields split by ";": name, locale as
                            // language_country, quality, latency, network flag, and a bracketed
                            // comma list of features whose first and last characters are cut off.
                            // Example: "v;en_US;300;200;false;[a,b]" becomes a Voice named v for
                            // language en, country US, with quality 300, latency 200, no network
                            // need and features a and b.
                            String[] voiceData = audioVoices.split(";");
                            if (voiceData.length > 1) {
                                String[] locale = voiceData[1].split("_");
                                String[] features = voiceData[5].substring(1, voiceData[5].length() - 1).split(",");
                                Set<String> featureSet = new HashSet<>(Arrays.asList(features));

                                if (voiceData[0].contains("male")) {
                                    featureSet.add("male");
                                } else if (voiceData[0].contains("female")) {
                                    featureSet.add("female");
                                }

                                Voice voiceObj = new Voice(
                                        voiceData[0],
                                        new Locale(locale[0], locale[1]),
                                        Integer.parseInt(voiceData[2]),
                                        Integer.parseInt(voiceData[3]),
                                        Boolean.parseBoolean(voiceData[4]),
                                        featureSet
                                );

                                if (ttsRef != null && ttsRef.get() != null) {
                                    ttsRef.get().setVoice(voiceObj);
                                }
                            }
                        }

                        // Set before speaking because speakChapter and speakVerse refuse to run
                        // without it. A NullPointerException anywhere in setup is caught and
                        // dropped.
                        ttsReady = true;

                        switch (mode) {
                            case 1:
                                speakChapter(cursorAdapter.getCursor());
                                break;
                            case 2:
                                speakVerse(verseForText, numberVerForText);
                                break;
                            default:
                                progressDialog.dismiss();
                                break;
                        }
                    } catch (NullPointerException ignored) {
                    }
                } else if (status == TextToSpeech.ERROR) {
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, getResources().getStringArray(R.array.xsatisfBarachi)[0], Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));

        // The listener is attached right after construction, before onInit runs. Its callbacks
        // arrive off the main thread, so UI work is posted to the list.
        if (ttsRef != null && ttsRef.get() != null) {
            utteranceListener=new UtteranceProgressListener() {

                @Override
                public void onStart(final String utteranceId) {
                    // The first audio to start closes the spinner.
                    progressDialog.dismiss();

                }

                @Override
                public void onDone(final String utteranceId) {
                    progressDialog.dismiss();

                    // Progress ends when speechIndex has reached speechCount or a "Verse"
                    // utterance finishes: the index goes back to 0 and the icon is restored on the
                    // main thread. Any other finished utterance, including headers and pauses,
                    // adds one to the index.
                    if ((speechIndex == speechCount) || utteranceId.equals("Verse")) {
                        listView.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    soundIcon.setColorFilter(getResources().getColor(R.color.ltalebeMted));
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        speechIndex = 0;
                    } else {
                        speechIndex += 1;
                    }
                }

                @Override
                public void onError(final String utteranceId) {
                    // An error resets the progress and marks the engine not ready, so the next
                    // request goes through startTts again.
                    speechIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    // onError is called off the main thread, so the toast is shown through
                    // listView.post.
                    listView.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(activity, getResources().getStringArray(R.array.xsatisfBarachi)[0], Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    progressDialog.dismiss();
                }
            };

            ttsRef.get().setOnUtteranceProgressListener(utteranceListener);
        }
    }

    /**
     * Flips one display option: 1 is comments, 2 notes and 3 numbers. Each flip retints its icon,
     * retitles the menu item if the menu exists, and saves the preference. Notes flip only when at
     * least one saved note exists; otherwise a message shows and the value stays. In every case
     * the adapter is rebuilt with the current flags and the loader is restarted to refill it.
     */
    private void toggleOption(int which) {
        emptyView.setVisibility(View.GONE);

        MenuItem comen = null;
        MenuItem note = null;
        MenuItem numbers = null;

        if (optionsMenu != null) {
            comen = optionsMenu.findItem(R.id.comen);
            note = optionsMenu.findItem(R.id.note);
            numbers = optionsMenu.findItem(R.id.numbers);
        }

        switch (which) {

            case 1:

                if (showComments) {
                    showComments = false;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.efamilHappens));
                    if (comen != null) {
                        comen.setTitle(getResources().getString(R.string.avzybValleys));
                    }
                } else {
                    showComments = true;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.ltalebeMted));
                    if (comen != null) {
                        comen.setTitle(getResources().getString(R.string.eclothiLoves));
                    }
                }

                preferences.edit().putBoolean("showComments", showComments).apply();
                break;

            case 2:

                // The notes cursor is used only for its count and is closed at once.
                Cursor savedNotes = database.getNotes();
                int savedNoteCount = savedNotes.getCount();
                savedNotes.close();
                if (savedNoteCount == 0) {
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oanointDidrac)), "LONG", 2);
                    break;
                }

                if (showNotes) {
                    showNotes = false;
                    notesIcon.setColorFilter(getResources().getColor(R.color.efamilHappens));
                    if (note != null) {
                        note.setTitle(getResources().getString(R.string.dconfounFlouris));
                    }
                } else {
                    showNotes = true;
                    notesIcon.setColorFilter(getResources().getColor(R.color.ltalebeMted));
                    if (note != null) {
                        note.setTitle(getResources().getString(R.string.pbenaiahWsvmt));
                    }
                }

                preferences.edit().putBoolean("showNotes", showNotes).apply();
                break;

            case 3:

                if (showNumbers) {
                    showNumbers = false;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.efamilHappens));
                    if (numbers != null) {
                        numbers.setTitle(getResources().getString(R.string.zannouncMake));
                    }
                } else {
                    showNumbers = true;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.ltalebeMted));
                    if (numbers != null) {
                        numbers.setTitle(getResources().getString(R.string.emeltedMaste));
                    }
                }

                preferences.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
        }

        // A new adapter has no filter provider, so the existing one is carried over; without it,
        // search would stop filtering after a toggle.
        FilterQueryProvider search = cursorAdapter.getFilterQueryProvider();
        cursorAdapter = createVerseAdapter(showComments, showNotes, showNumbers);
        cursorAdapter.setFilterQueryProvider(search);
        listView.setAdapter(cursorAdapter);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        utils.animateList(listView, 650);
        cursorAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the highlight bottom sheet for one verse. Its buttons' handler receives only the
     * clicked view, so the verse id, list position, current color, number and text are first
     * stored in preferences for zfortreSaving to read. Runs on the UI thread and picks one of two
     * layouts by API level.
     */
    public void showColorSheet(final String idVerForText, final int position, final int color, final String numberVerForText, final String verForText) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // apply writes to disk later but updates the in-memory values at once, so
                // zfortreSaving reads the new values even immediately after.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ver_id_color", idVerForText);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", color);
                editor.putString("dbecauAngelber", numberVerForText);
                editor.putString("ver_text", verForText);
                editor.apply();

                int layoutId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.benja_father : R.layout.wonder_darkne;
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(layoutId, null);

                bottomSheet = new BottomSheetDialog(CoverinImpute.this);
                bottomSheet.setContentView(view);

                // The sheet is shown only while the activity is not finishing; onPause, onResume
                // and navigation dismiss it.
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * AdMob banner step of the waterfall. Past maxAdStage it loads the web banner. When the
     * network is off or there is no container, it goes to Facebook native without raising adStage.
     * Otherwise it adds a banner sized by utils.getBannerSize, centered in the container, and
     * loads it.
     */
    private void loadAdmobBanner() {
        if (adStage <= maxAdStage) {
            if ((!AppState.admobEnabled)||adContainer == null) {
                loadFacebookNative();
                return;
            }
            admobBanner = new AdView(context);
            admobBanner.setAdSize(utils.getBannerSize(context, activity));
            admobBanner.setAdUnitId(getString(R.string.sdaricsListed));
            adContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            adContainer.addView(admobBanner);
            admobBanner.loadAd(adRequestBuilder.build());

            admobBanner.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    analytics.logEvent(context, "Admob", "Banner", "Click");
                }

                @Override
                public void onAdClosed() {
                    analytics.logEvent(context, "Admob", "Banner", "Closed");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // A failed load removes the banner, counts one attempt and moves on to
                    // Facebook native.
                    adContainer.removeView(admobBanner);
                    analytics.logEvent(context, "Admob", "Banner", "Error: " + adError);
                    advanceAdStage();
                    loadFacebookNative();
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdOpened() {
                }
            });
        } else {
            loadWebBanner();
        }
    }

    /**
     * Hides the loading overlay and gives the adapter the new cursor, positioned at its first row.
     * A null or closed cursor leaves the adapter as it was.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        loadingLayout.setVisibility(View.INVISIBLE);

        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            cursorAdapter.swapCursor(cursor);
        }
    }

    // Click handler for the color and action buttons of the verse bottom sheet
    public void zfortreSaving(View v) {

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Reads back what showColorSheet stored; the defaults apply only if the sheet was never
        // opened. The row view is found from the stored position, so it is whatever row the list
        // now shows there.
        String idVerForText = preferences.getString("ver_id_color", "1");
        String numberVerForText = preferences.getString("dbecauAngelber", "1");
        String verForText = preferences.getString("ver_text", "");
        int positionVerForText = preferences.getInt("ver_position_color", 0);
        int priorColorVerForText = preferences.getInt("ver_prior_color", backgroundColor);
        View view = utils.getViewByPosition(positionVerForText, listView);
        // Share text in the "Other" format, used by the share button below.
        String verForTextOther = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), numberVerForText, verForText);

        // Each color button follows one pattern: setMark stores that color's code for the verse.
        // On success, the row fades from its prior color to the new one and a message shows;
        // otherwise it fades from the new color back to the prior one. Example: pressing the blue
        // button for an unmarked verse fades from backgroundColor to the blue value.
        if (v.getId() == R.id.gray) {

            if (database.setMark(idVerForText, utils.getColorCode("wpatientQxp"))) {
                utils.animateBackground(context, view, priorColorVerForText, utils.getColorValue(context, "wpatientQxp"), 300, openedFromDaily);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            } else {
                utils.animateBackground(context, view, utils.getColorValue(context, "wpatientQxp"), priorColorVerForText, 300, openedFromDaily);
            }

        } else if (v.getId() == R.id.blue) {

            if (database.setMark(idVerForText, utils.getColorCode("sgrzwSapph"))) {
                utils.animateBackground(context, view, priorColorVerForText, utils.getColorValue(context, "sgrzwSapph"), 300, openedFromDaily);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            } else {
                utils.animateBackground(context, view, utils.getColorValue(context, "sgrzwSapph"), priorColorVerForText, 300, openedFromDaily);
            }

        } else if (v.getId() == R.id.pink) {

            if (database.setMark(idVerForText, utils.getColorCode("qsafelPlanks"))) {
                utils.animateBackground(context, view, priorColorVerForText, utils.getColorValue(context, "qsafelPlanks"), 300, openedFromDaily);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            } else {
                utils.animateBackground(context, view, utils.getColorValue(context, "qsafelPlanks"), priorColorVerForText, 300, openedFromDaily);
            }

        } else if (v.getId() == R.id.yellow) {

            if (database.setMark(idVerForText, utils.getColorCode("nxayiPebfx"))) {
                utils.animateBackground(context, view, priorColorVerForText, utils.getColorValue(context, "nxayiPebfx"), 300, openedFromDaily);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            } else {
                utils.animateBackground(context, view, utils.getColorValue(context, "nxayiPebfx"), priorColorVerForText, 300, openedFromDaily);
            }

        } else if (v.getId() == R.id.orange) {

            if (database.setMark(idVerForText, utils.getColorCode("vlacksDonke"))) {
                utils.animateBackground(context, view, priorColorVerForText, utils.getColorValue(context, "vlacksDonke"), 300, openedFromDaily);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            } else {
                utils.animateBackground(context, view, utils.getColorValue(context, "vlacksDonke"), priorColorVerForText, 300, openedFromDaily);
            }

        } else if (v.getId() == R.id.violet) {
            if (database.setMark(idVerForText, utils.getColorCode("tmarrieBread"))) {
                utils.animateBackground(context, view, priorColorVerForText, utils.getColorValue(context, "tmarrieBread"), 300, openedFromDaily);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            } else {
                utils.animateBackground(context, view, utils.getColorValue(context, "tmarrieBread"), priorColorVerForText, 300, openedFromDaily);
            }

        } else if (v.getId() == R.id.skyblue) {

            if (database.setMark(idVerForText, utils.getColorCode("ojehoiQuarry"))) {
                utils.animateBackground(context, view, priorColorVerForText, utils.getColorValue(context, "ojehoiQuarry"), 300, openedFromDaily);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            } else {
                utils.animateBackground(context, view, utils.getColorValue(context, "ojehoiQuarry"), priorColorVerForText, 300, openedFromDaily);
            }

        } else if (v.getId() == R.id.marineblue) {

            if (database.setMark(idVerForText, utils.getColorCode("ifortiEitd"))) {
                utils.animateBackground(context, view, priorColorVerForText, utils.getColorValue(context, "ifortiEitd"), 300, openedFromDaily);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            } else {
                utils.animateBackground(context, view, utils.getColorValue(context, "ifortiEitd"), priorColorVerForText, 300, openedFromDaily);
            }

        } else if (v.getId() == R.id.green) {

            if (database.setMark(idVerForText, utils.getColorCode("bcbywnFollowe"))) {
                utils.animateBackground(context, view, priorColorVerForText, utils.getColorValue(context, "bcbywnFollowe"), 300, openedFromDaily);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            } else {
                utils.animateBackground(context, view, utils.getColorValue(context, "bcbywnFollowe"), priorColorVerForText, 300, openedFromDaily);
            }

        } else if (v.getId() == R.id.brown) {
            if (database.setMark(idVerForText, utils.getColorCode("potherFallen"))) {
                utils.animateBackground(context, view, priorColorVerForText, utils.getColorValue(context, "potherFallen"), 300, openedFromDaily);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            } else {
                utils.animateBackground(context, view, utils.getColorValue(context, "potherFallen"), priorColorVerForText, 300, openedFromDaily);
            }

        } else if (v.getId() == R.id.yrebukReading || v.getId() == R.id.txt_favorites) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            }
            // As in the context menu, the boolean from toggleFavorite picks which of two messages
            // appears.
            if (database.toggleFavorite(idVerForText)) {
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gforestShow)), "SHORT", 1);
            } else {
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wscribeMaaseia)), "SHORT", 1);
            }
        } else if (v.getId() == R.id.hwzoGuhym || v.getId() == R.id.txt_note) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            }
            // Opens the note modal for the verse id stored by showColorSheet.
            NoteModal.zconductFulfil.show(context, Integer.parseInt(idVerForText), 0);
            noteOpened = true;
        } else if (v.getId() == R.id.dcomfoFurrow || v.getId() == R.id.txt_copy) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verForText);
                clipboard.setPrimaryClip(clip);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
            }
        } else if (v.getId() == R.id.rfleeceHdosr || v.getId() == R.id.uprepareMatter) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share");
            }
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.vvillaAtwqr));
            share.putExtra(Intent.EXTRA_TEXT, verForTextOther);
            share.setType("text/plain");
            startActivity(Intent.createChooser(share, getResources().getString(R.string.gishmaSeen)));
        } else if (v.getId() == R.id.ipatterAns || v.getId() == R.id.txt_img) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            }
            utils.shareAsImage(context, "Verse", chapterCount, verForText, bookName, numberVerForText, chapterNumber, bookNumber, utils.getRandomBackgroundId(context));
        } else if (v.getId() == R.id.pforsaSicknes && bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // Every path ends by reloading the chapter so the rows show the new mark or favorite
        // state.
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    /**
     * A Handler created on the main thread as a field. It holds the activity only through a
     * WeakReference, so queued work does not keep a destroyed activity alive. It adds no
     * handleMessage and is used only to post and remove runnables.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<CoverinImpute> activityRef;

        public ActivityHandler(CoverinImpute activity) {
            activityRef = new WeakReference<>(activity);
        }


    }
}
