/*
 * Shows the chapters of one book as a grid of numbered cells and opens the chosen chapter in
 * CoverinImpute. onCreate reads the book from the launching intent, starts loader 112 and builds
 * the grid adapter. onCreateLoader queries the provider's chapter URI, and onLoadFinished hands
 * the cursor to the adapter and records the row count as the chapter count. The last-read chapter,
 * held in lastChapter, is highlighted while cells are drawn and is scrolled to after layout. A tap
 * saves the chapter per book and forwards it. The options menu leads to other screens, toggles
 * night mode in shared preferences and shares content.
 */
package bible.offline.cursedacross;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.CursorGridAdapter;
import bible.offline.BaseActivity;
import bible.offline.MainActivity;
import bible.offline.AppState;
import bible.offline.R;
import bible.offline.activities.NotesActivity;
import bible.offline.activities.SubscriptionActivity;
import bible.offline.core.SettingsActivity;
import bible.offline.components.BibleProvider;

import java.util.ArrayList;

import overlay.BookOverlay;

public class GirlsAbiez extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Read from the "Book" extra; besides going to the next screen, its string form is passed to
     * the loader as the sort-order argument. It stays null when the intent has no extras.
     */
    private Integer bookId;
    private String bookName;
    private int modType;
    private AppCompatActivity activity;
    private boolean overlayShown;

    private TextView titleView;
    /**
     * Created in onCreate after the loader is started; it receives the cursor in onLoadFinished
     * and gives it up in onLoaderReset and onDestroy.
     */
    private CursorGridAdapter chapterAdapter;
    private GridView gridView;

    /**
     * Passed together with viewIds to the adapter constructor, one column name for one view id, so
     * each cell's text view gets the "capitulo" value.
     */
    String[] columnNames = new String[] {"capitulo"};
    private Dialog dialog;
    int[] viewIds = new int[] {R.id.hfewerEdify};
    /**
     * Number of rows in the loaded cursor, set in onLoadFinished; it is null until the first load
     * completes and is sent on as "ChapQuant".
     */
    private Integer chapterCount;
    /**
     * Bundle.getInt yields 0 when the "Daily" key is absent; any nonzero value makes a chapter tap
     * finish this screen.
     */
    private Integer dailyFlag;
    private String source;
    /**
     * Kept as text because getView compares it with each cell's label; it is parsed as an int only
     * for the scroll position.
     */
    private String lastChapter;
    private TextView selectedChapterView;
    private int fontSize;

    /**
     * Holder of the most recently drawn cell, overwritten on each getView call and cleared in
     * onDestroy.
     */
    private CursorGridAdapter.ViewHolder chapterHolder;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, so every loader id runs the same query; the book id travels
        // in the sortOrder slot for the provider to read.
        Uri uri = BibleProvider.getInstance().chapsUri;
        return new CursorLoader(this, uri, null, null, null, String.valueOf(bookId));
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The call to super runs first. A screen opened from "Remember" then also reopens
        // MainActivity with the same source tag.
        if (source != null && source.equals("Remember")){
            Intent intent = new Intent(GirlsAbiez.this, MainActivity.class);
            intent.putExtra("nwhetherItham", "Remember");
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opinion_spiri);
        activity = this;
        appHelper.applyWindowStyle(appContext, getWindow() );
        // Resets the shared counter each time this screen is created, including after recreate()
        // or the restart in onRestart.
        AppState.counter = 0;
        ActionBar ab = getSupportActionBar();

        if (analytics != null){
            analytics.logScreen(this, "Chapters");
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing keys give 0 for the int extras and null for the string extras, so source may
            // be null in the checks below.
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            source = extras.getString("nwhetherItham");
            // forceLoad starts the query at once; the cursor is delivered later through
            // onLoadFinished.
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
            lastChapter = appHelper.getLastChapter(appContext, bookName);
            modType = prefs.getInt("modType", 1);
            fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.lmelchiEvenin)));
            int shortcut = prefs.getInt("ShorcutInstalled", 0);
            int run = prefs.getInt("numRun", 0);
            int callMe = prefs.getInt("rateMeCall", 0);
            // Opening from "Main" clears the helper's main flag, so the flag is consumed by the
            // first such visit.
            if (source != null && source.equals("Main") && appHelper.isMainFlagSet(appContext)) {
                appHelper.setMainFlag(appContext, false);
            }
            // From the third run on, even run counts show the rating dialog while rateMeCall is
            // still 0; otherwise a shortcut is installed when the stored version differs. For
            // example, run 4 with callMe 0 shows the dialog, and run 5, or run 4 with callMe 1,
            // goes to the shortcut check.
            if (run >= 2) {
                if (run % 2 == 0 && callMe == 0) {
                    dialog = appHelper.showRateDialog(appContext, "dial");
                } else if (shortcut != appHelper.getShortcutVersion(appContext)) {
                    if (appHelper.canInstallShortcut(appContext))
                        appHelper.installShortcut(appContext);
                }
            }

            if (ab!=null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ab.setDisplayShowTitleEnabled(false);
                // The action bar title is turned off and replaced by this inflated view, whose
                // text view shows the book name and later opens the book overlay.
                View v = LayoutInflater.from(this).inflate(R.layout.escaped_supplic, null);
                titleView = v.findViewById(R.id.pjosiaXryso);
                ab.setCustomView(v);
                ab.setDisplayShowCustomEnabled(true);
                if (titleView!=null)
                    titleView.setText(bookName);
            }
            gridView = findViewById(R.id.boipnRepaire);
            // Single choice mode lets setItemChecked in getView mark exactly one cell as checked.
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            // getView restyles every cell after the base class binds it. The cell whose label
            // equals lastChapter is checked and highlighted, and every other cell is reset to the
            // default drawable and colour. The reset matters because recycled views would
            // otherwise keep an earlier highlight.
            chapterAdapter = new CursorGridAdapter(this, R.layout.ordin_house, null,columnNames,viewIds,CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    chapterHolder = (ViewHolder) view.getTag();
                    if (chapterHolder != null){
                        TextView t = chapterHolder.textView;
                        String cap = t.getText().toString();
                        if (cap.equals(lastChapter)) {
                            gridView.setItemChecked(position, true);
                            t.setBackground(ContextCompat.getDrawable(appContext, R.drawable.doubtle_these));
                            t.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            t.setBackground(ContextCompat.getDrawable(appContext, R.drawable.gladnes_whateve));
                            t.setTextColor(getResources().getColor(R.color.njustThanksg));
                        }
                    }
                    return view;
                }
            };
            gridView.setAdapter(chapterAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chapter number comes from the cell's label, so Integer.valueOf needs the
                    // label to be plain digits.
                    selectedChapterView = view.findViewById(R.id.hfewerEdify);
                    Integer cap = Integer.valueOf(selectedChapterView.getText().toString());
                    view.setSelected(true);
                    selectedChapterView.setBackgroundResource(R.drawable.decre_samar);
                    selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));
                    SharedPreferences.Editor editor = prefs.edit();
                    // Saved under a key built from the book name, so each book keeps its own last
                    // chapter; apply() writes asynchronously.
                    editor.putString("last" + bookName, String.valueOf(cap));
                    editor.apply();

                    Intent i = new Intent(GirlsAbiez.this, CoverinImpute.class);
                    i.putExtra("Book", bookId);
                    i.putExtra("Chap", cap);
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("BookName", bookName);
                    i.putExtra("nwhetherItham", "Chap");
                    // finish() only marks this screen for removal, so the chapter screen below
                    // still starts; with a nonzero daily flag this screen is not left in the back
                    // stack.
                    if (dailyFlag != 0)
                        finish();
                    startActivity(i);
                }
            });
        }
        if (titleView != null){
            // Tapping the book title shows the overlay for the current book; overlayShown is never
            // set back to false here, so onStop and onDestroy will call hide() from then on.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookOverlay.zconductFulfil.show(appContext,bookId);
                    overlayShown = true;
                }
            });
        }
        // lastChapter is assigned only inside the extras block, so without extras this step is
        // skipped and the null gridView is never touched.
        if (lastChapter != null) {
            // Posted so the selection applies after the grid has laid out its cells; the chapter
            // number is used directly as the adapter position.
            gridView.post(() -> gridView.setSelection(Integer.parseInt(lastChapter)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Home is always shown, store and video are hidden when their sections are disabled, and
        // the night item's title switches when night mode (modType 2) is active.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.before_wonders, menu);

        MenuItem menuNight = menu.findItem(R.id.menu_night);
        MenuItem menuHome = menu.findItem(R.id.menu_home);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);

        menuHome.setVisible(true);
        if (!appHelper.isSectionEnabled(appContext, "str")){
            menuStore.setVisible(false);
        }
        if (!appHelper.isSectionEnabled(appContext, "vid")){
            menuVideo.setVisible(false);
        }
        if (modType == 2){
            menuNight.setTitle(getResources().getString(R.string.uhandFour));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the cursor and adapter drops references to this screen's views; the overlay
        // and any rating dialog are closed along with the screen.
        if(chapterAdapter!=null)
            chapterAdapter.swapCursor(null);
        if (gridView != null)
            gridView.setAdapter(null);
        if (chapterHolder!=null)
            chapterHolder = null;
        if (overlayShown)
            BookOverlay.zconductFulfil.hide();
        if (dialog != null){
            dialog.dismiss();
            dialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch except android.R.id.home logs a click when analytics is available and
        // returns true; the home arrow calls onBackPressed and then falls through to the
        // superclass.
        int id = item.getItemId();

        Intent intent = null;
        if (id == R.id.menu_home) {
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Home");
            }
            intent = new Intent(GirlsAbiez.this, MainActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_fav) {
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Favorites");
            }
            intent = new Intent(GirlsAbiez.this, NumberYahwehs.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_notes) {
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Notes");
            }
            intent = new Intent(GirlsAbiez.this, NotesActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_high) {
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Marked");
            }
            intent = new Intent(GirlsAbiez.this, PromiseDesert.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_daily) {
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Daily");
            }
            // An empty stored list makes this item do nothing beyond logging.
            ArrayList<String> daily = appHelper.readList(appContext, "dailyVerse");
            if (daily.size() > 0){
                // Entries are positional: 0 chapter count, 1 text, 2 book id, 3 book name, 4
                // verse, 5 chapter, 7 background. Index 6 is not read here.
                int dailyChapterCount = Integer.parseInt(daily.get(0));
                String dailyText = daily.get(1);
                int dailyBookId = Integer.parseInt(daily.get(2));
                String dailyBookName = daily.get(3);
                String dailyVerseNumber = daily.get(4);
                int dailyChapter = Integer.parseInt(daily.get(5));
                int dailyBackground = Integer.parseInt(daily.get(7));
                appHelper.shareAsImage(appContext, "Chap", dailyChapterCount, dailyText, dailyBookName, dailyVerseNumber, dailyChapter, dailyBookId, dailyBackground);
            }
            return true;

        } else if (id == R.id.menu_random) {
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Random");
            }
            intent = new Intent(GirlsAbiez.this, FirstbOverfl.class);
            intent.putExtra("nwhetherItham", "Random");
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_night) {
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Night");
            }
            // True for any value other than 1, so 1 turns night mode on and becomes 2, while 2, or
            // any other stored value, turns it off and becomes 1.
            if (modType == 2 || modType != 1){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }
            // Persisted so that onCreate, run again by recreate(), reads the new mode for the menu
            // title.
            prefs.edit().putInt("modType", modType).apply();

            Activity activity = this.activity;

            // recreate() rebuilds this screen so the new night mode takes effect. The local
            // copy shadows the field of the same name.
            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }
            return true;
        }  else if (id == R.id.menu_rateus) {
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Rate Us");
            }
            appHelper.rateApp(appContext);
            return true;
        } else if (id == R.id.menu_more) {
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.gtestifyInter)));
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_feedback) {
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Feedback");
            }
            // Opens a chooser for a mail message to the configured address, with the app's package
            // name appended to the subject.
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.xycfwHungr)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.hcleanneNeithe) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.lugoreSpring)));
            return true;
        } else if (id == R.id.menu_settings) {
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Settings");
            }
            intent = new Intent(GirlsAbiez.this, SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Remove ads");
            }
            // The subscription screen opens only when both configured strings are non-empty;
            // otherwise the tap is consumed and nothing happens.
            String test = appContext.getResources().getString(R.string.fxvdmeSouth);
            String real = appContext.getResources().getString(R.string.bgedaliaMisery);
            if (!test.equals("") && !real.equals("")) {
                intent = new Intent(GirlsAbiez.this, SubscriptionActivity.class);
                startActivity(intent);
            }
            return true;
        } else if (id == R.id.menu_share) {
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Share app");
            }
            // Shares a text message that ends with a store listing address built from the app's
            // package name.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ebywayPharao));
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sfugitivProvi) + "\n https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.hpovertyShines)));
            return true;
        } else if (id == R.id.menu_store){
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Store");
            }
            // Store and video both go to the helper with a section key, the same keys that
            // onCreateOptionsMenu uses to hide these items.
            appHelper.openSection(appContext, "str");
            return true;
        } else if (id == R.id.menu_video){
            if (analytics != null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Video");
            }
            appHelper.openSection(appContext, "vid");
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back to this screen replaces it with a fresh copy from the same intent, so
        // onCreate re-reads the last chapter, night mode and font size from preferences.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored font size becomes the fractional part of the scale, e.g. 5 -> 1.5f
        String fontS =  "1." + fontSize + "f";
        // Float.parseFloat accepts the trailing "f" type suffix, so the built string parses as an
        // ordinary float.
        float f = Float.parseFloat(fontS);
        appHelper.applyFontScale(this, getResources().getConfiguration(), f);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the book overlay whenever the screen leaves view, once it has been shown.
        if (overlayShown)
            BookOverlay.zconductFulfil.hide();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or closed cursor is ignored and leaves chapterCount unchanged; swapCursor returns
        // the previous cursor, which is not closed here.
        if (data!=null && !data.isClosed()){
            chapterAdapter.swapCursor(data);
            chapterCount = data.getCount();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (chapterAdapter != null) {
            // Detaches the cursor from the adapter and closes the one swapCursor hands back, if
            // any.
            Cursor c = chapterAdapter.swapCursor(null);
            if (c!=null){
                c.close();
            }
        }
    }
}
