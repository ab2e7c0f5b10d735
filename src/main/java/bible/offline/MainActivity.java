package bible.offline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import adapters.CursorGridAdapter;
import bible.offline.components.BibleProvider;
import bible.offline.core.SettingsActivity;
import bible.offline.cursedacross.GirlsAbiez;
import bible.offline.cursedacross.FirstbOverfl;
import bible.offline.cursedacross.NumberYahwehs;
import bible.offline.cursedacross.PromiseDesert;
import bible.offline.activities.NotesActivity;
import bible.offline.cursedacross.CoverinImpute;
import bible.offline.activities.SubscriptionActivity;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.EasyPermissions;
import utils.SwipeTouchListener;

import java.util.ArrayList;
import java.util.List;

// Bible home screen
// With Tabs

public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        EasyPermissions.PermissionCallbacks {
    // String
    private String extraData;
    private Uri bookList_uri;
    private String startFrom = "nulo";
    // Int
    private int lastBook;
    private int modType;
    private int fontSize;
    public static int oldBookCount;
    // Runnable
    private Runnable pendingScroll;
    // Pref
    private SharedPreferences.Editor prefsEdit;

    // UI
    private AppCompatActivity hostActivity;
    private TextView tab1;
    private TextView tab2;
    private TextView tab3;
    private TextView title;
    private Dialog dlgStay;
    private Dialog dialog;
    private Dialog dialog_tool_bar;
    private GridView bookList;
    private TextView tv_texto;

    // Data
    private final String[] toColumns = new String[] {"nombre"}; // name
    private final int[] viewIds = new int[] {R.id.fexaltXubsg};
    private CursorGridAdapter mAdapter;
    private CursorGridAdapter.ViewBinder VBINDER;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skotv_vodrm);
        // Context
        hostActivity = this;

        // Apply Activity Theme
        appHelper.applyWindowStyle(context, getWindow());

        // Tabs
        tab1 = findViewById(R.id.ijohanaSuppl);
        tab2 = findViewById(R.id.sneedyResurr);
        tab3 = findViewById(R.id.vscorpiArreste);

        // Number of Old Testament books (where the new list starts)
        oldBookCount = Integer.parseInt(context.getString(R.string.xmatteChrist));

        LinearLayout tabBar = findViewById(R.id.wprofaSouls);
        // oldBookCount must parse as an int, or onCreate throws before this point. It is static,
        // so the value outlives this instance.
        if (oldBookCount < 30) {
            tabBar.setVisibility(View.GONE);
        }

        // Get preferences
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // -- Load translation
        BibleApp.translation = prefs.getString("geatenVqrhn", "DEFAULT");
        // -- Font size
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.lmelchiEvenin)));
        // -- Book
        lastBook = prefs.getInt("lastBook", 0);
        // -- Last tab used
        String lastTab = prefs.getString("lastTab", "ijohanaSuppl");
        // -- Num run
        int running = prefs.getInt("numRun", 0);
        // -- Alarm
        prefs.getInt("isAlarm", 0);
        // -- Night mode
        modType = prefs.getInt("modType", 1);
        // -- Version date
        defaultPrefs.getString("verTime", appHelper.getDefaultVerseTime());
        // -- Extra data
        extraData = prefs.getString("ExtraData", "");
        // -- Rate me dialogs
        int rateNow = prefs.getInt("rateMeNow", 0);
        int rateTool = prefs.getInt("rateMeTool", 0);

        // Runtime permissions
        boolean perm_loc = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean perm_state = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean over = false;
        // canDrawOverlays exists from API 23 on. Below that, the overlay flag is stored as false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            over = Settings.canDrawOverlays(context);
        }
        // These flags are rewritten from the current grants on every onCreate, so they follow
        // changes made in system settings.
        defaultPrefs.edit().putBoolean("pref_perm_location", perm_loc).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", perm_state).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", over).apply();

        // Set preferences
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        // Open preferences for edit
        prefsEdit = prefs.edit();

        // Current night mode
        AppCompatDelegate.setDefaultNightMode(modType);

        // Get extras
        Bundle extras = getIntent().getExtras();
        // Check if we have a Bundle
        if (extras != null) {
            // An empty Bundle is skipped. A missing key still yields null from getString, which is
            // handled below.
            if (!extras.isEmpty()) {
                startFrom = extras.getString("nwhetherItham"); // from
            }
        }

        // Normalising null or empty to "nulo" lets the equals() checks below run without a null
        // check.
        if ((startFrom == null) || (startFrom.isEmpty())) {
            startFrom = "nulo";
        }

        // Add an event
        if (analytics != null) {
            analytics.logScreen(this, "Home");
        }

        // Save preferences?
        if ((startFrom.equals("Splash")) || (startFrom.equals("IntroActivity"))) {
            // App run one more time
            running += 1;
            // numRun grows only for launches whose origin extra is Splash or IntroActivity. Any
            // other origin, including the "nulo" default, leaves it unchanged.
            prefs.edit().putInt("numRun", running).apply();

            if (appHelper.shouldSync(context)){
                appHelper.sync(this.context);
            }

            // Rate me dialog
            long resto = (running % 2);
            // The bottom rate dialog shows on even runs from 2 on (2, 4, 6, ...) until rateMeTool
            // is non-zero.
            if ((rateTool == 0) && (running >= 2) && (resto == 0)) { // every second run
                // Rate me dialog BOTTOM
                dialog_tool_bar = appHelper.showRateDialog(context, "tool");
            }
            // The centre promo dialog is offered only on the listed run counts (3, 5, 7, 11 up to
            // 45) and only while rateMeNow is 0. After run 45 it is never offered from here.
            // canShowPromo must also agree.
            if(rateNow == 0) {
                // Rate me dialog CENTER
                if ((running == 3)
                        || (running == 5)
                        || (running == 7)
                        || (running == 11)
                        || (running == 15)
                        || (running == 19)
                        || (running == 23)
                        || (running == 27)
                        || (running == 33)
                        || (running == 39)
                        || (running == 45)
                ) {
                    // Show dialog
                    if (appHelper.canShowPromo(context)) {
                        if ((startFrom != null) && (analytics != null)) {
                            // Show promo dialog
                            dialog = appHelper.showPromoDialog(context, hostActivity);
                        }
                    }
                }
            }
        }

        // Custom ActionBar
        ActionBar abar = getSupportActionBar();
        if (abar != null) {
            // Custom action bar
            View barraPersonalizada = LayoutInflater.from(this).inflate(R.layout.escaped_supplic, null);
            title = barraPersonalizada.findViewById(R.id.pjosiaXryso);
            // -- Show
            abar.setDisplayShowTitleEnabled(false);
            abar.setCustomView(barraPersonalizada);
            abar.setDisplayShowCustomEnabled(true);
            abar.setElevation(0.0F);
            // -- Set text
            title.setText(getResources().getString(R.string.xformePerfec));
        }

        // Master list
        bookList = findViewById(R.id.yoxquhZknwf);

        // Search
        bookList.setTextFilterEnabled(true);
        // Single checkbox
        this.bookList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        // Set tab selected
        selectTab(lastTab, bookList);
        // Query
        LoaderManager.getInstance(hostActivity).initLoader(0x70, null, this);

        // Adapter
        mAdapter = new CursorGridAdapter(
                context,
                R.layout.fathers_young,  // List layout
                null,
                toColumns,  // Book name
                viewIds,
                2) {
        };

        // Set adapter
        bookList.setAdapter(mAdapter);

        // Click on tab1 (all books)
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scroll to top
                appHelper.scrollToTop(bookList, 1000);

                // Save last used tab
                prefsEdit.putString("lastTab", "ijohanaSuppl").apply();

                // Check tab
                selectTab("ijohanaSuppl", bookList);

                // Set loader
                LoaderManager.getInstance(hostActivity).restartLoader(0x70, null, MainActivity.this);
            }
        });

        // Click on tab2 (book list - OLD)
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scroll to top
                appHelper.scrollToTop(bookList, 1000);

                // Save last used tab
                prefsEdit.putString("lastTab", "sneedyResurr").apply();

                // Select tab
                selectTab("sneedyResurr", bookList);

                // Set loader
                LoaderManager.getInstance(hostActivity).restartLoader(0x70, null, MainActivity.this);
            }
        });

        // Click on tab3 (book list - NEW)
        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scroll to top
                appHelper.scrollToTop(bookList, 1000);

                // Save last used tab
                prefsEdit.putString("lastTab", "vscorpiArreste").apply();

                // Check tab
                selectTab("vscorpiArreste", bookList);

                // Set loader
                LoaderManager.getInstance(hostActivity).restartLoader(0x70, null, MainActivity.this);
            }
        });

        // Book click
        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Get book name
                tv_texto = v.findViewById(R.id.fexaltXubsg);
                String clickedBookName = tv_texto.getText().toString();

                // Book
                prefsEdit.putInt("lastBook", (int) id);
                prefsEdit.apply();

                // Save the selected row
                v.setSelected(true);

                // Open chapters list activity
                Intent intent = new Intent(MainActivity.this, GirlsAbiez.class);
                intent.putExtra("Book", (int) id);  // Row id = Book id
                intent.putExtra("BookName", clickedBookName);  // The name of the book
                intent.putExtra("nwhetherItham", "Main");  // Give origin to activity
                // -- Change Activity
                startActivity(intent);
            }
        });

        // Title click
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add an event
                analytics.logEvent(context, "Home title", "Click", "Play");
                // Show promo dialog
                dialog = appHelper.showPromoDialog(context, MainActivity.this);
            }
        });

        // Swipe event
        bookList.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeNext() {
                // Swipe LEFT
                navigateBySwipe("next");
            }

            @Override
            public void onSwipePrevious() {
                // Swipe RIGHT
                navigateBySwipe("prev");
            }
        });

        appHelper.configure(BibleApp.getInstance());

        // Request permission for Android 13 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Runtime request
            boolean permission = EasyPermissions.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS);
            // If not granted
            if (permission == false) {
                // The result is not acted on, because onPermissionsGranted and onPermissionsDenied
                // are empty.
                EasyPermissions.requestPermissions(buildPermissionRationale(0x14, Manifest.permission.POST_NOTIFICATIONS));
            }
        }
    }

    // Inflate action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.before_wonders, menu);
        // Option menu items
        MenuItem iNight = menu.findItem(R.id.menu_night);
        MenuItem iStore = menu.findItem(R.id.menu_store);
        MenuItem iVideo = menu.findItem(R.id.menu_video);

        // Hide store menu item
        if (!appHelper.isSectionEnabled(context, "str")) {
            iStore.setVisible(false);
        }

        // Hide VIDEO menu item
        if (!appHelper.isSectionEnabled(context, "vid")) {
            iVideo.setVisible(false);
        }

        // Set NIGHT MODE
        if (modType == 2){
            iNight.setTitle(getResources().getString(R.string.uhandFour));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clean
        appHelper.cleanUp(false, this);
        // Reset extraData
        this.extraData = null;
        // Clean adapter
        if (bookList != null) {
            bookList.setAdapter(null);
        }
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
        if (VBINDER != null){
            VBINDER = null;
        }
        // Kill dialogs if they exist
        if (dlgStay != null) {
            dlgStay.dismiss();
            dlgStay.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
        if (dialog_tool_bar != null) {
            dialog_tool_bar.dismiss();
            dialog_tool_bar.cancel();
        }

        // Remove pending scroll
        if (bookList != null) {
            // The pending scroll is removed so it does not run against the grid after the screen
            // is destroyed.
            if (pendingScroll != null) {
                bookList.removeCallbacks(pendingScroll);
            }
        }

        // Set preference
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                .edit().putString("ExtraData", "").apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Get item selected
        Intent i;
        int wID = item.getItemId();
        if (wID == R.id.menu_fav) {
            // Open favorites
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Favorites");
            }
            i = new Intent(MainActivity.this, NumberYahwehs.class);
        } else if (wID == R.id.menu_notes) {
            // Open notes
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Notes");
            }
            i = new Intent(MainActivity.this, NotesActivity.class);
        } else if (wID == R.id.menu_high) {
            // Open highlighted list
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Marked");
            }
            i = new Intent(MainActivity.this, PromiseDesert.class);
        } else if (wID == R.id.menu_daily) {
            // Open daily verse
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Daily");
            }
            // Read daily verse
            ArrayList<String> dv = appHelper.readList(context, "dailyVerse");
            // A non-empty list needs at least eight entries, and entries 0, 2, 5 and 7 must be
            // integers. The verse number at index 4 stays a String for shareAsImage. An empty
            // list falls back to the random chapters screen.
            if (dv.size() > 0) {
                // Daily verse chapters (TOTAL for one book)
                int dailyChapters = Integer.parseInt(dv.get(0));
                // Daily verse text
                String dailyText = dv.get(1);
                // Daily verse book id
                int dailyBookId = Integer.parseInt(dv.get(2));
                // Daily verse book
                String dailyBookName = dv.get(3);
                // Daily verse number
                String dailyVerseNo = dv.get(4);
                // Daily verse chapter
                int dailyChapter = Integer.parseInt(dv.get(5));
                // ID
                int dailyBackground = Integer.parseInt(dv.get(7));
                // Open the daily verse
                appHelper.shareAsImage(context, "Main",
                        dailyChapters, dailyText, dailyBookName, dailyVerseNo, dailyChapter, dailyBookId, dailyBackground);
                // The daily verse opens through appHelper, so the startActivity at the end is
                // skipped.
                return true;
            } else {
                // Could not read daily verse
                // Bible chapters
                i = new Intent(MainActivity.this, FirstbOverfl.class);
                i.putExtra("nwhetherItham", "Random");
           }
        } else if (wID == R.id.menu_random) {
            // Open random chapters list activity
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Random");
            }
            i = new Intent(MainActivity.this, FirstbOverfl.class);
            i.putExtra("nwhetherItham", "Random");
        } else if (wID == R.id.menu_night) {
            // Change light/dark mode
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Night");
            }

            // Any modType other than 1 switches to light. A stored value outside 1 and 2 therefore
            // becomes 1 on the first toggle.
            if (modType != 1) {
                // Light theme
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                // Dark mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }

            // Set mode
            prefs.edit().putInt("modType", modType).apply();

            // Restart activity
            if( (hostActivity != null) && !hostActivity.isFinishing() ) {
                // recreate() rebuilds the screen so the new night mode and the menu title take
                // effect. It is skipped while the activity is finishing.
                hostActivity.recreate();
            }

            return true;
        } else if (wID == R.id.menu_rateus) {
            // Rate the app
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Rate Us");
            }
            appHelper.rateApp(context);
            return true;
        } else if (wID == R.id.menu_more) {
            // More apps
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "More apps");
            }
            i = new Intent(Intent.ACTION_VIEW);
            // Open My Apps section
            i.setData(Uri.parse(getResources().getString(R.string.gtestifyInter)));
        } else if (wID == R.id.menu_feedback) {
            // Send feedback via E-mail
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Feedback");
            }
            i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.xycfwHungr)});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.hcleanneNeithe) + ": " + getPackageName());
            i.setType("message/rfc822");
            // message/rfc822 narrows the targets to mail apps, and the chooser lets the user pick
            // one.
            i = Intent.createChooser(i, getResources().getString(R.string.lugoreSpring));
        } else if (wID == R.id.menu_settings) {
            if (analytics != null) {
                // Open settings
                analytics.logEvent(context, "Home menu", "Click", "Settings");
            }
            i = new Intent(MainActivity.this, SettingsActivity.class);
        } else if (wID == R.id.menu_ads) {
            if (analytics != null) {
                // No ads? -- Buy removal of ads
                analytics.logEvent(context, "Home menu", "Click", "Remove ads");
            }
            // Check if values exist
            if( (getResources().getString(R.string.fxvdmeSouth).equals("")) || (getResources().getString(R.string.bgedaliaMisery).equals("")) ){
                return true;
            }
            // Open In_App
            i = new Intent(MainActivity.this, SubscriptionActivity.class);
        } else if (wID == R.id.menu_share) {
            // Share
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Share app");
            }
            // Show share dialog
            i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            // -- Text and app URL
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ebywayPharao));
            i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sfugitivProvi) +
                    "\n https://play.google.com/store/apps/details?id=" +
                    getApplicationContext().getPackageName());
            i.setType("text/plain");
            i = Intent.createChooser(i, getResources().getString(R.string.hpovertyShines));
        } else if (wID == R.id.menu_store) {
            // Open store
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Store");
            }
            appHelper.openSection(context, "str");
            return true;
        } else if (wID == R.id.menu_video) {
            // Open video
            if (analytics != null) {
                analytics.logEvent(context, "Home menu", "Click", "Video");
            }
            appHelper.openSection(context, "vid");
            return true;
        } else {
            // Unhandled items are still reported as consumed.
            return true;
        }

        // Show activity
        startActivity(i);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remove pending scroll
        if (bookList != null){
            // This cancels a scroll that is still waiting out its 500 ms delay.
            if (pendingScroll != null) {
                bookList.removeCallbacks(pendingScroll);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Verify install
        if (appHelper.isInvalidInstall(this)) {
            this.finish();
        }

        // Font scale
        String tamano = "1." + fontSize + "f"; // %
        float newSize = Float.parseFloat(tamano);
        appHelper.applyFontScale(this, getResources().getConfiguration(), newSize);

        // If activity is calling to another activity
        if ((extraData != null) && !extraData.equals("")) {
            Intent i = null;
            switch (extraData) {
                case "Favorites":
                    // Open favorites
                    i = new Intent(context, NumberYahwehs.class);
                    break;
                case "Notes":
                    // Open notes
                    i = new Intent(context, NotesActivity.class);
                    break;
                case "Settings":
                    // Open settings
                    i = new Intent(context, SettingsActivity.class);
                    break;
                case "Random":
                    // Open random chapters list activity
                    i = new Intent(context, FirstbOverfl.class);
                    break;
                case "Daily":
                    // Open daily verse
                    i = new Intent(context, FirstbOverfl.class);
                    // Read daily verse
                    ArrayList<String> dv = appHelper.readList(context, "dailyVerse");
                    // A non-empty list must hold at least eight entries: index 7 is read and index
                    // 6 is not. Entries 0, 2, 4, 5 and 7 must be integers, or parseInt throws. An
                    // empty list opens FirstbOverfl with no extras. Here the verse number is
                    // parsed, because it is sent as an int extra.
                    if (dv.size() > 0) {
                        // Daily verse chapters (TOTAL for one book)
                        int dailyChapters = Integer.parseInt(dv.get(0));
                        // Daily verse text
                        String dailyText = dv.get(1);
                        // Daily verse book id
                        int dailyBookId = Integer.parseInt(dv.get(2));
                        // Daily verse book
                        String dailyBookName = dv.get(3);
                        // Daily verse number
                        int dailyVerseNo = Integer.parseInt(dv.get(4));
                        // Daily verse chapter
                        int dailyChapter = Integer.parseInt(dv.get(5));
                        // ID
                        int dailyBackground = Integer.parseInt(dv.get(7));
                        // Send parameters
                        i.putExtra("ChapQuant", dailyChapters);
                        i.putExtra("v_text", dailyText);
                        i.putExtra("b_name", dailyBookName);
                        i.putExtra("v_number", dailyVerseNo);
                        i.putExtra("c_number", dailyChapter);
                        i.putExtra("b_id", dailyBookId);
                        i.putExtra("imgBg", dailyBackground);
                        i.putExtra("nwhetherItham", "Daily");
                    }
                    break;
                case "Remember":
                    // Open "Remember"
                    i = new Intent(context, CoverinImpute.class);
                    // Read remembered verse
                    ArrayList<String> rm = appHelper.readList(context, "rememberVerse");
                    // A non-empty list needs at least six entries, and entries 0, 2, 4 and 5 must
                    // parse as integers. An empty list still opens CoverinImpute, with no
                    // extras.
                    if (rm.size() > 0) {
                        int rememberedChapters = Integer.parseInt(rm.get(0));
                        int rememberedBookId = Integer.parseInt(rm.get(2));
                        String rememberedBookName = rm.get(3);
                        int rememberedChapter = Integer.parseInt(rm.get(5));
                        int rememberedVerse = Integer.parseInt(rm.get(4));
                        // Send parameters
                        i.putExtra("Book", rememberedBookId);
                        i.putExtra("Chap", rememberedChapter);
                        i.putExtra("Ver", rememberedVerse);
                        i.putExtra("ChapQuant", rememberedChapters);
                        i.putExtra("BookName", rememberedBookName);
                        i.putExtra("Daily", 0);
                        i.putExtra("nwhetherItham", "Remember");
                    }
                    break;
            }
            // Open activity
            if (i != null) {
                // Reset extra data
                extraData = null;
                // Both the field and the stored preference are cleared before starting, so the
                // redirect fires once. It is not repeated on the next resume or launch.
                prefs.edit().putString("ExtraData", "").apply();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Open activity
                startActivity(i);
            }
        }
    }

    /*
     * Permission block for Android 6+
     */

    private PermissionRequest buildPermissionRationale(int requestCode, @NonNull String permission) {
        return new PermissionRequest.Builder(this, requestCode, permission)
                .setRationale(context.getString(R.string.xkzsxmThis))
                .setPositiveButtonText(context.getString(R.string.hmachiPhilis))
                .setNegativeButtonText(context.getString(R.string.tdonkeyLovin))
                .setTheme(R.style.jalreadyFooli)
                .build();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) { }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) { }

    /*
     * Tab selection
     */

    public void selectTab(String wTab, GridView wGrid){
        // Any key other than the two named falls to the default branch, so an unknown stored
        // lastTab shows the full list.
        switch (wTab) {
            case "vscorpiArreste":
                // Select tab3
                tab3.setBackgroundResource(R.drawable.circum_agains);
                tab1.setBackgroundResource(0);
                tab2.setBackgroundResource(0);
                tab1.setTextColor(Color.WHITE);
                tab3.setTextColor(getResources().getColor(R.color.oamuwrPerishe));
                tab2.setTextColor(Color.WHITE);
                // Set book list
                bookList_uri = BibleProvider.getInstance().booksNewUri;
                // lastBook is a position in the full list, and the new list starts at
                // oldBookCount. With oldBookCount 40 and lastBook 43 the grid scrolls to 3. Any
                // lastBook below oldBookCount passes 0, which scrollListTo treats as no scroll.
                if(lastBook < oldBookCount){
                    scrollListTo(wGrid, 0);
                } else {
                    scrollListTo(wGrid, lastBook - oldBookCount);
                }
                break;
            case "sneedyResurr":
                // Select tab2
                tab2.setBackgroundResource(R.drawable.circum_agains);
                tab3.setBackgroundResource(0);
                tab1.setBackgroundResource(0);
                tab1.setTextColor(Color.WHITE);
                tab3.setTextColor(Color.WHITE);
                tab2.setTextColor(getResources().getColor(R.color.oamuwrPerishe));
                // Set book list
                bookList_uri = BibleProvider.getInstance().booksOldUri;
                // A lastBook above oldBookCount is not in the old list, so 0 (no scroll) is
                // passed. Otherwise lastBook is already a position in this list.
                if(lastBook > oldBookCount){
                    scrollListTo(wGrid, 0);
                } else {
                    scrollListTo(wGrid, lastBook);
                }
                break;
            default:
                // Select tab1
                tab1.setBackgroundResource(R.drawable.circum_agains);
                tab3.setBackgroundResource(0);
                tab2.setBackgroundResource(0);
                tab1.setTextColor(getResources().getColor(R.color.oamuwrPerishe));
                tab3.setTextColor(Color.WHITE);
                tab2.setTextColor(Color.WHITE);
                // Set book list
                bookList_uri = BibleProvider.getInstance().booksUri;
                // The full list uses lastBook as it is.
                scrollListTo(wGrid, lastBook);
                break;
        }
    }

    public void scrollListTo(GridView wGrid, final int wPos){
        if (wGrid != null) {
            // Scroll to item
            pendingScroll = new Runnable() {
                @Override
                public void run() {
                    // A wPos of 0 or less does nothing. Otherwise the item before wPos is selected
                    // and the one before that is scrolled to the top over 120 ms. For example,
                    // wPos 5 selects index 4 and brings index 3 to the top.
                    if (wPos > 0) {
                        wGrid.setSelection(wPos - 1);
                        wGrid.smoothScrollToPositionFromTop(wPos - 2, 0, 120);
                    }
                }
            };
            // The scroll runs 500 ms after posting. pendingScroll holds only the latest runnable,
            // so onPause and onDestroy can cancel only that one. An earlier runnable that is still
            // pending will still run.
            wGrid.postDelayed(pendingScroll, 500);
        }
    }

    /*
     * Detect swipe gesture right or left - for book list
     */

    public void navigateBySwipe(String wType){
        View tCurrent;
        switch (wType){
            case "next": // swipe LEFT

                // Uris are compared by reference, not with equals(). This holds only while
                // BibleProvider.getInstance() returns the same Uri objects that selectTab stored.
                // Swipe left cycles ALL -> OLD -> NEW -> ALL. A Uri that matches none of the three
                // ends the gesture with no change.
                if(bookList_uri == BibleProvider.getInstance().booksUri){
                    // From [ALL] to [OLD]
                    tCurrent = tab2;
                } else {
                    if(bookList_uri == BibleProvider.getInstance().booksOldUri){
                        // From [OLD] to [NEW]
                        tCurrent = tab3;
                    } else {
                        if(bookList_uri == BibleProvider.getInstance().booksNewUri){
                            // From [NEW] to [ALL]
                            tCurrent = tab1;
                        } else {
                            return;
                        }
                    }
                }

                // Click
                tCurrent.performClick();
                break;
            case "prev": // swipe RIGHT

                // Swipe right runs the same cycle backwards: ALL -> NEW -> OLD -> ALL.
                if (bookList_uri == BibleProvider.getInstance().booksUri) {
                    // From [ALL] to [NEW]
                    tCurrent = tab3;
                } else {
                    if (bookList_uri == BibleProvider.getInstance().booksOldUri) {
                        // From [OLD] to [ALL]
                        tCurrent = tab1;
                    } else {
                        if (bookList_uri == BibleProvider.getInstance().booksNewUri) {
                            // From [NEW] to [OLD]
                            tCurrent = tab2;
                        } else {
                            return;
                        }
                    }
                }

                // Click
                tCurrent.performClick();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Exit app dialog
        dlgStay = new Dialog(this,R.style.jalreadyFooli);
        dlgStay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgStay.setCancelable(true);
        View vistaDialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.himse_hilki, null);
        // Buttons Ok
        Button btnOk = vistaDialog.findViewById(R.id.yes);
        // More apps
        Button btnMore = vistaDialog.findViewById(R.id.more);
        // No button
        Button btnNo = vistaDialog.findViewById(R.id.no);
        // Stay
        ImageView btnStay = vistaDialog.findViewById(R.id.pforsaSicknes);

        // Actions
        dlgStay.setContentView(vistaDialog);
        // The dialog is not shown while the activity is finishing.
        if((this.hostActivity != null) && !this.hostActivity.isFinishing()) {
            dlgStay.show();
        }

        // Clicks
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit app
                dlgStay.dismiss();
                dlgStay.cancel();
                appHelper.setAppRunning(getApplicationContext(), false);
                // finishAffinity also finishes the activities below this one in the task. The
                // running flag is cleared first.
                finishAffinity(); // Also destroy parents
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // More apps
                dlgStay.dismiss();
                dlgStay.cancel();
                analytics.logEvent(context, "Exit menu", "Button", "More");
                Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
                // Open My Apps section
                moreAppsIntent.setData(Uri.parse(getString(R.string.gtestifyInter)));
                // The store link is started before finishAffinity closes this task's activities.
                startActivity(moreAppsIntent);
                appHelper.setAppRunning(getApplicationContext(), false);
                finishAffinity(); // Also destroy parents
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Don't exit
                dlgStay.dismiss();
            }
        });
        btnStay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dlgStay != null) {
                    dlgStay.dismiss();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Verify install
        if (appHelper.isInvalidInstall(this)) {
            this.finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*
     * DATA LOADERS
     *
      - CursorLoader
      - LoaderManager
     */

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Principal query (to show the books on the list)
        // -- Create query
        if (bookList_uri == null) {
            // The full list is the fallback if the loader is created before selectTab has set a
            // Uri.
            bookList_uri = BibleProvider.getInstance().booksUri;
        }
        // Return value
        return new CursorLoader(hostActivity, bookList_uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or already closed cursor is ignored, and the adapter keeps its current data.
        if (cursor != null && !cursor.isClosed()) {
            // Set result
            mAdapter.swapCursor(cursor);
            if (bookList_uri == BibleProvider.getInstance().booksUri) prefs.edit().putInt("bookTotal", cursor.getCount()).apply();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clean the cursor when it is not needed anymore
        if (mAdapter != null) {
            // The cursor swapped out of the adapter is closed here.
            Cursor oldCursor = mAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

}
