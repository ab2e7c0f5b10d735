/*
 * Shows a list of verses loaded from the provider URI through a CursorLoader, under a text header
 * row and behind a loading overlay that is hidden when a load finishes. onCreate builds the views
 * and an anonymous adapter subclass. Its getView colours each row from the row's mark column,
 * fills in commentary and bookmark text, and wires the row, menu icon and share icon. A long press
 * or the menu icon opens a context menu whose actions copy, share, favourite, unmark or annotate
 * the verse; favourite and mark changes restart loader 112 so the list queries again. The cursor
 * field is shared by getView, the context menu handler and onDestroy, which closes it, while the
 * options menu starts other screens.
 */
package bible.offline.cursedacross;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.offline.BaseActivity;
import bible.offline.MainActivity;
import bible.offline.AppState;
import bible.offline.R;
import bible.offline.activities.NotesActivity;
import bible.offline.activities.SubscriptionActivity;
import bible.offline.core.SettingsActivity;
import bible.offline.components.BibleProvider;

import com.facebook.share.model.ShareLinkContent;

import modals.NoteModal;
import adapters.VerseCursorAdapter;
import com.facebook.share.widget.ShareDialog;

/**
 * Implements the loader callbacks itself, so this activity is passed as the callbacks to
 * initLoader and to every restartLoader. Each of those calls uses id 112, and restartLoader only
 * replaces the loader that initLoader created while the ids match.
 */
public class PromiseDesert extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Queried whole by the loader, and passed to notifyChange after a verse's mark is cleared so
     * that observers of this URI hear of the change.
     */
    private final Uri contenturi = BibleProvider.getInstance().highUri;
    private VerseCursorAdapter verseAdapter;
    /**
     * Background for rows whose mark is "0". onCreateContextMenu compares a row's background with
     * this value to pick the mark item's title, so both places depend on the same colour.
     */
    private int unmarkedColor;
    /**
     * Adapter position to jump to after creation, taken from the "Ver" extra; 0 means no jump is
     * posted.
     */
    private int scrollPosition = 0;
    /**
     * Font size preference, read once in onCreate and turned into a scale factor in onResume.
     */
    private int fsize;
    private boolean noteModalOpened;
    private RelativeLayout loadingview;
    private TextView titleText;
    private ViewGroup rootView;
    /**
     * Holder of the row most recently built by getView; onDestroy clears it.
     */
    private VerseCursorAdapter.ViewHolder viewHolder;
    private AppCompatActivity act;
    /**
     * Adapter cursor as last fetched by getView or onContextItemSelected; onDestroy closes
     * whatever cursor this holds.
     */
    private Cursor cursor;
    private ListView lv;


    /**
     * Pairs by index with toViewIds, so "texto" binds to the first id, "numero" to the second and
     * "capitulo" to the third; both arrays must stay the same length and order.
     */
    String[] fromfieldNames = new String[]{"texto", "numero", "capitulo"};
    int[] toViewIds = new int[]{R.id.ojosephCreatur, R.id.dbecauAngel, R.id.qheightBeloved};


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection, arguments or sort order is given, so the columns and row order
        // come entirely from the provider for this URI.
        return new CursorLoader(appContext, contenturi, null, null,
                null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hidden before the null check, so the overlay is removed even when the load yields no
        // usable cursor.
        loadingview.setVisibility(View.INVISIBLE);
        if ((data != null) && (!data.isClosed())) {
            // swapCursor returns the previous cursor without closing it, and the loader keeps
            // ownership of the cursors it delivers.
            verseAdapter.swapCursor(data);
            // An empty result still leaves the list showing nothing; the only feedback is a long
            // message.
            if (data.getCount() == 0) {
                appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.ndiligenMonthl)), "LONG", 0);
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (verseAdapter != null) {
            // On reset the adapter lets go of the loader's cursor, and the returned old cursor is
            // closed here.
            final Cursor old = verseAdapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu info comes from the ListView registered in onCreate, whether the menu was opened by
        // a long press or by a row's menu icon.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int index = info.position;
        cursor = verseAdapter.getCursor();
        // the list header takes position 0
        cursor.moveToPosition(index - 1);
        // The actions run only when the cursor has rows; otherwise the item falls through to the
        // superclass handler.
        if ((cursor.getCount() != 0) && (cursor != null)) {
            final LinearLayout ll = (LinearLayout) info.targetView;
            final VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) ll.getTag();
            final TextView ver = viewHolder.verse;
            final TextView verse = viewHolder.text;
            final TextView notestv = viewHolder.comment;
            final TextView marktv = viewHolder.extra;
            final TextView chapterText = viewHolder.chapter;
            final TextView bookText = viewHolder.book;
            // For a CursorAdapter the row id is the cursor's _id value, and it is the key passed
            // to the favourite, mark and note helpers.
            final String verId = String.valueOf(info.id);
            final String sver = (String.valueOf(ver.getText()));
            // getView shows the chapter as "N:", so the colon is stripped here; a label of "3:"
            // becomes "3", which share_as_img later parses as an int.
            final String schap = ((String.valueOf(chapterText.getText())).replace(":", ""));
            final String sverse = (String.valueOf(verse.getText()));
            final String sbook = (String.valueOf(bookText.getText()));
            final String notes = (String.valueOf(notestv.getText()));
            final String mark = (String.valueOf(marktv.getText()));
            // The share texts are built from the row's on-screen values, one per target, keyed by
            // "FB", "Other" and "WA".
            final String FBshare = appHelper.buildShareText(appContext, "FB", sbook, schap, sver, sverse);
            final String othershare = appHelper.buildShareText(appContext, "Other", sbook, schap, sver, sverse);
            final String waShare = appHelper.buildShareText(appContext, "WA", sbook, schap, sver, sverse);
            Intent sendTextIntent;
            switch (item.getItemId()) {


                // Copy puts the "Other" share text on the clipboard under the app name as its
                // label.
                case R.id.copy:
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), othershare);
                        clipboard.setPrimaryClip(clip);
                        appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
                    }

                    return true;
                case R.id.copycom:
                    // When the comment view is empty nothing is copied, but the item still counts
                    // as handled.
                    if (!notes.equals("")) {
                        ClipboardManager commentClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (commentClipboard != null) {
                            ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), notes);
                            commentClipboard.setPrimaryClip(clip);
                            appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
                        }
                    }
                    return true;
                // 7777 is the id that onCreateContextMenu adds only when bookmark text is shown;
                // the text copied is the bookmark view's text, which holds the first segment of
                // the stored note.
                case 7777://copy the bookmark text
                    ClipboardManager bookmarkClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (bookmarkClipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), mark);
                        bookmarkClipboard.setPrimaryClip(clip);
                        appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
                    }
                    return true;
                case R.id.fav:
                    // toggleFavorite's boolean result picks which of the two messages is shown.
                    // The loader is then restarted so the list queries again.
                    if (dataHelper.toggleFavorite(verId)) {
                        appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.gforestShow)), "SHORT", 1);
                    } else {
                        appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.wscribeMaaseia)), "SHORT", 1);
                    }
                    LoaderManager.getInstance(act).restartLoader(112, null, this);
                    return true;
                case R.id.mark:
                    // Mark value 0 is the one getView treats as not highlighted, so after this
                    // call the row takes on unmarkedColor once the reload arrives.
                    dataHelper.setMark(verId, 0);
                    appHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.wincenseSeals)), "SHORT", 0);
                    appContext.getContentResolver().notifyChange(contenturi, null);
                    LoaderManager.getInstance(act).restartLoader(112, null, this);
                    return true;
                case R.id.share_as_img:
                    if (analytics != null) {
                        analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");
                    }
                    // The "libro" column is read at the row that the cursor was moved to above, so
                    // it belongs to the long-pressed verse.
                    final int selectedBook = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                    final int bookChapterCount = dataHelper.getChapterCount(selectedBook);
                    // The chapter number handed on here is the stripped chapter label parsed as an
                    // int.
                    appHelper.shareAsImage(appContext, "Verse", bookChapterCount, sverse, sbook, sver, Integer.parseInt(schap), selectedBook, appHelper.getRandomBackgroundId(appContext));
                    return true;
                case R.id.share:
                    sendTextIntent = new Intent();
                    sendTextIntent.setAction(Intent.ACTION_SEND);
                    sendTextIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vvillaAtwqr));
                    sendTextIntent.putExtra(Intent.EXTRA_TEXT, othershare);
                    sendTextIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendTextIntent, getResources().getString(R.string.gishmaSeen)));
                    return true;


                case R.id.whats:

                    // The intent names a single package directly. If it cannot be resolved, the
                    // exception is swallowed and nothing happens.
                    if (appHelper.isWhatsAppInstalled(appContext)) {

                        try {
                            if (analytics != null) {
                                analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                            }
                            Intent whatsappIntent = new Intent();
                            whatsappIntent.setAction(Intent.ACTION_SEND);
                            whatsappIntent.setPackage("com.whatsapp");
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, waShare);
                            whatsappIntent.setType("text/plain");
                            startActivity(whatsappIntent);
                        } catch (ActivityNotFoundException ex) {
                        }
                    }

                    return true;
                case R.id.note:
                    // Opens the note dialog for this verse id.
                    NoteModal.zconductFulfil.show(appContext, Integer.parseInt(verId), 3);
                    // This makes onDestroy close the note dialog, even if nothing was saved.
                    noteModalOpened = true;
                    return true;
                case R.id.face:
                    if (analytics != null) {
                        analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
                    }
                    // The shared link is a store listing URL built from the package name, which
                    // appears both as the app id and as the referrer term.
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(FBshare)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + PromiseDesert.this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + PromiseDesert.this.getPackageName()))
                            .build();
                    ShareDialog fb = new ShareDialog(this);
                    fb.show(content);
                    return true;

                default:
                    return super.onContextItemSelected(item);
            }
        }

        // Also reached when the cursor has no rows.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.violenc_yoursel);
        // Kept so the anonymous listeners can get this activity's LoaderManager.
        act = this;

        appHelper.applyWindowStyle(appContext, getWindow());
        ActionBar supportActionBar = getSupportActionBar();


        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
            // The custom title view is inflated without a parent, because the action bar takes it
            // as its custom view.
            @SuppressLint("InflateParams") final View v = LayoutInflater.from(this).inflate(R.layout.escaped_supplic, null);
            titleText = v.findViewById(R.id.pjosiaXryso);
            supportActionBar.setCustomView(v);
            supportActionBar.setDisplayShowCustomEnabled(true);
        }
        AppState.counter = 0;
        if (analytics != null) {
            analytics.logScreen(this, "Highlighted");
        }
        titleText.setText(getResources().getString(R.string.teiowqMaids));
        // The default font size comes from a string resource parsed as an int.
        fsize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.lmelchiEvenin)));
        // Stored in shared state, where getView reads it through formatVerse for every row.
        AppState.textFormat = prefs.getString("geatenVqrhn", "DEFAULT");
        // forceLoad starts the query straight away instead of waiting for the loader to be
        // started.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        unmarkedColor = getResources().getColor(R.color.kwithheDisgrac);
        rootView = findViewById(android.R.id.content);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            scrollPosition = extras.getInt("Ver");
        }
        lv = findViewById(R.id.rinsurgKzwih);
        lv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // A full-screen overlay in unmarkedColor covers the content until the first load finishes.
        // It is added to android.R.id.content so it sits above the inflated layout.
        loadingview = new RelativeLayout(this);
        loadingview.setBackgroundColor(getResources().getColor(R.color.kwithheDisgrac));
        @SuppressLint("ResourceType")
        final ProgressBar progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams progressParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressbar.setLayoutParams(progressParams);
        progressbar.setIndeterminate(true);
        lv.setEmptyView(progressbar);
        // set parameters of view
        final RelativeLayout.LayoutParams paramsRelativeLayout = new RelativeLayout.LayoutParams(100, 100);
        paramsRelativeLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingview.addView(progressbar, paramsRelativeLayout);
        // Adding to the content root, after setContentView, stacks the overlay above the inflated
        // layout until onLoadFinished hides it.
        rootView.addView(loadingview);

        final TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.teiowqMaids));
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.ltalebeMted));
        header.setPadding(appHelper.dpToPx(appContext, 15), appHelper.dpToPx(appContext, 15), 0, appHelper.dpToPx(appContext, 15));
        header.setGravity(GravityCompat.START);
        // A newly created TextView has no layout params, so the else branch builds them. A
        // ListView header needs AbsListView.LayoutParams.
        AbsListView.LayoutParams myLayoutParams = (AbsListView.LayoutParams) header.getLayoutParams();
        if (myLayoutParams != null) {
            myLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            myLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            myLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        header.setLayoutParams(myLayoutParams);
        // Not selectable, and because it occupies list position 0, every verse row's list position
        // is one higher than its cursor row: the first verse is position 1 and cursor row 0.
        lv.addHeaderView(header, null, false);
        // The adapter starts with no cursor; rows appear once onLoadFinished swaps the loaded
        // cursor in.
        verseAdapter = new VerseCursorAdapter(this, R.layout.ascrib_however, null, fromfieldNames, toViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // The superclass inflates or reuses the row and binds the mapped columns. The code
                // below then overrides that output for the same row.
                final View view = super.getView(position, convertView, parent);
                viewHolder = (VerseCursorAdapter.ViewHolder) view.getTag();
                // CursorAdapter.getView moves the cursor to this row before binding, so the column
                // reads below belong to this row.
                cursor = getCursor();
                final TextView verseView = viewHolder.text;
                final TextView verseNumberView = viewHolder.verse;
                final TextView tv = viewHolder.chapter;
                final TextView book = viewHolder.book;
                final TextView notestv = viewHolder.comment;
                final TextView marktv = viewHolder.extra;
                final ImageView menuB = viewHolder.menuIcon;
                final ImageView shareB = viewHolder.shareIcon;
                // These values are read after super has bound the raw numbers and before the
                // chapter view is rewritten as "N:", so "3" and "12" parse cleanly into ints.
                final String chapter = tv.getText().toString();
                final String verse = verseNumberView.getText().toString();
                // The formatted text is rendered as HTML, so any markup that formatVerse returns
                // is shown as styling.
                final String versetext = appHelper.formatVerse(verseView.getText().toString(), AppState.textFormat);
                final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                final int canchap = Integer.parseInt(chapter);
                final int canverse = Integer.parseInt(verse);
                final int selectedBook = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // The mapped book number keys the commentary and note lookups, while selectedBook
                // is used for the name, the chapter count and opening the chapter.
                final int bookNumber = dataHelper.getBookNumber(selectedBook);
                final String booktext = dataHelper.getBookName(selectedBook);
                verseView.setText(Html.fromHtml(versetext));
                book.setText(booktext);
                tv.setText(String.format("%s:", chapter));
                // A mark of "0" means the verse is not highlighted and gets the plain unmarkedColor
                // background. Any other value is parsed as an int and mapped to a highlight
                // colour.
                if (mark.equals("0")) {
                    view.setBackgroundColor(unmarkedColor);
                    shareB.setColorFilter(appContext.getResources().getColor(R.color.ualmondCorrupt));
                    menuB.setColorFilter(appContext.getResources().getColor(R.color.ltalebeMted));
                    tv.setTextColor(appContext.getResources().getColor(R.color.njustThanksg));
                    verseNumberView.setTextColor(appContext.getResources().getColor(R.color.njustThanksg));
                    book.setTextColor(appContext.getResources().getColor(R.color.njustThanksg));

                } else {
                    // A non-zero mark is parsed as an int, turned into a colour name, and then
                    // into a colour value.
                    view.setBackgroundColor(appHelper.getColorValue(appContext, appHelper.getColorName(Integer.parseInt(mark))));
                    // Only modType 2 switches the icon and text colours on highlighted rows; with
                    // any other modType these colours are left as they are here.
                    if (prefs.getInt("modType", 1) == 2) {
                        shareB.setColorFilter(appContext.getResources().getColor(R.color.njustThanksg));
                        menuB.setColorFilter(appContext.getResources().getColor(R.color.oamuwrPerishe));
                        tv.setTextColor(appContext.getResources().getColor(R.color.oamuwrPerishe));
                        verseNumberView.setTextColor(appContext.getResources().getColor(R.color.oamuwrPerishe));
                        book.setTextColor(appContext.getResources().getColor(R.color.oamuwrPerishe));
                    }
                }

                // A "bis" value of "1" shows the verse in italics; any other value shows it in the
                // normal style.
                verseView.setTypeface(null, bis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);
                final String commentaryFlag = getResources().getString(R.string.pkingsJerem);
                // Commentary is looked up only when this string resource is "1"; otherwise the
                // comment view is hidden and emptied.
                if (commentaryFlag.equals("1")) {
                    final String cNotes = dataHelper.getComment(bookNumber, canchap, canverse);
                    if (cNotes != null) {
                        notestv.setVisibility(View.VISIBLE);
                        notestv.setText(Html.fromHtml(cNotes));
                    } else {
                        notestv.setVisibility(View.GONE);
                        notestv.setText("");

                    }
                } else {
                    notestv.setVisibility(View.GONE);
                    notestv.setText("");
                }
                //bookmarks
                final String bookmarksFlag = getResources().getString(R.string.rarchitZoka);
                if (bookmarksFlag.equals("1")) {
                    final String cMarks = dataHelper.getNote(bookNumber, canchap, canverse);
                    if (cMarks != null) {
                        // The stored note is split on "|" and only its first part is shown;
                        // "Title|more" shows "Title", and a note with no "|" is shown whole.
                        final String[] markarray = cMarks.split(("\\|"));
                        marktv.setVisibility(View.VISIBLE);
                        marktv.setText(markarray[0]);
                    } else {
                        marktv.setVisibility(View.GONE);
                        marktv.setText("");

                    }
                } else {
                    marktv.setVisibility(View.GONE);
                }
                // A row tap opens the verse's chapter at that verse, passing the book's chapter
                // count and the "Mark" label.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appHelper.openChapter(appContext, booktext, canchap, selectedBook, canverse, dataHelper.getChapterCount(selectedBook), 0, "Mark");
                    }
                });

                menuB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The ListView finds the row that contains the icon, so
                        // onCreateContextMenu receives that row's menu info, just as for a long
                        // press.
                        openContextMenu(view);
                    }
                });
                shareB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share text uses the formatted verse text and the chapter string
                        // without its colon.
                        final String FBshare = appHelper.buildShareText(appContext, "FB", booktext, chapter, verse, versetext);
                        if (analytics != null) {
                            analytics.logEvent(appContext, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(FBshare)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + PromiseDesert.this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + PromiseDesert.this.getPackageName()))
                                .build();
                        new ShareDialog(PromiseDesert.this).show(content);

                    }
                });

                return view;
            }
        };
        lv.setAdapter(verseAdapter);
        // Registering the list makes a long press on a row open the context menu with an
        // AdapterContextMenuInfo.
        registerForContextMenu(lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // A tap marks the row selected and reloads the list through the same loader id.
                view.setSelected(true);
                LoaderManager.getInstance(act).restartLoader(112, null, PromiseDesert.this);
            }
        });

        if (scrollPosition != 0) {
            // The jump is posted to the list's message queue, so setSelection runs after onCreate
            // returns rather than during it.
            lv.post(new Runnable() {
                @Override
                public void run() {
                    lv.setSelection(scrollPosition);
                }
            });
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // The inflated menu is adjusted below for this row's state and for the feature flags.
        inflater.inflate(R.menu.thirty_arrived, menu);
        final MenuItem fav = menu.findItem(R.id.fav);
        final MenuItem mark = menu.findItem(R.id.mark);
        final MenuItem whats = menu.findItem(R.id.whats);
        final MenuItem note = menu.findItem(R.id.note);
        final MenuItem copycom = menu.findItem(R.id.copycom);
        final MenuItem listen = menu.findItem(R.id.listen);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;


        final LinearLayout ll = (LinearLayout) info.targetView;

        final VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) ll.getTag();

        final TextView notes = viewHolder.comment;
        final TextView bookmarkView = viewHolder.extra;
        final String verId = String.valueOf(info.id);
        final String Tnotes = (String.valueOf(notes.getText()));
        final String Tmarks = (String.valueOf(bookmarkView.getText()));
        // The listen item is hidden on this screen whatever the row holds.
        listen.setVisible(false);

        if (getResources().getString(R.string.pkingsJerem).equals("0")) {
            copycom.setVisible(false);

        }
        // Copy-comment is hidden when the comment is empty or equals the given resource text,
        // matching copycom's own empty check.
        if (Tnotes.equals("") || Tnotes.contentEquals(appContext.getResources().getText(R.string.dvesseProst))) {
            copycom.setVisible(false);
        }
        // With notes turned off, the note item is hidden. When bookmark text is shown, the note
        // item is renamed and the extra copy item 7777 is added at order 9.
        if (getResources().getString(R.string.rarchitZoka).equals("0")) {
            note.setVisible(false);
        } else if (!Tmarks.equals("") && !Tmarks.contentEquals(appContext.getResources().getText(R.string.mcanaaniInnocen))) {
            note.setTitle(getResources().getText(R.string.jdaintBeaut));
            menu.add(0, 7777, 9, appContext.getResources().getText(R.string.gstoreIrdym));
        }
        // The item is shown only while the helper reports the app as installed, which is the same
        // check the handler makes.
        whats.setVisible(appHelper.isWhatsAppInstalled(appContext));

        // The favourite title changes only for a verse that is already a favourite; otherwise it
        // keeps the title from the menu resource.
        if (dataHelper.isFavorite(verId)) {

            fav.setTitle(getResources().getText(R.string.mseventySearch));

        }
        // getView always sets the row background with setBackgroundColor, so the cast to
        // ColorDrawable holds. A colour equal to unmarkedColor means mark was "0", so the title
        // offers adding a highlight rather than removing one.
        if ((((ColorDrawable) ll.getBackground()).getColor() == unmarkedColor)) {

            // Unmarked row, so the item gets the title for adding a highlight.
            mark.setTitle(getResources().getText(R.string.frevelatWatcher));
        } else {
            // Any other background means the row is highlighted, so the item gets the title for
            // removing it.
            mark.setTitle(getResources().getText(R.string.rcloudShamef));

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Group dividers are turned on before inflation, so they apply to the groups that the menu
        // resource defines.
        boolean useDividers = true;
        MenuCompat.setGroupDividerEnabled(menu, useDividers);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ubysm_purpose, menu);
        final MenuItem highItem = menu.findItem(R.id.menu_high);
        final MenuItem storeItem = menu.findItem(R.id.menu_store);
        final MenuItem videoItem = menu.findItem(R.id.menu_video);

        if (!appHelper.isSectionEnabled(appContext, "str")) {
            storeItem.setVisible(false);
        }
        if (!appHelper.isSectionEnabled(appContext, "vid")) {
            videoItem.setVisible(false);
        }
        // The highlight item is always hidden on this screen.
        highItem.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        // The adapter gives up its cursor first, then the last fetched cursor is closed and the
        // list is detached, so no row binds against a closed cursor.
        super.onDestroy();
        if (verseAdapter != null) {
            verseAdapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (lv != null) {
            lv.setAdapter(null);
        }
        if (viewHolder != null) {
            viewHolder = null;
        }

        // The note dialog is closed only if a note was opened from this screen.
        if (noteModalOpened) {
            NoteModal.zconductFulfil.close();
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        Intent intent;
        // Each branch either sets an intent and reaches startActivity at the end, or returns early
        // after handling the item itself.
        if (item.getItemId() == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Favorites");
            }
            intent = new Intent(this, NumberYahwehs.class);
        } else if (item.getItemId() == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
        } else if (item.getItemId() == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Feedback");
            }
            // Feedback opens a chooser for an email send, with the address and the subject prefix
            // taken from string resources and the package name appended.
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    getResources().getString(R.string.xycfwHungr)
            });
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.hcleanneNeithe) + ": " + getPackageName());
            intent.setType("message/rfc822");
            intent = Intent.createChooser(intent, getResources().getString(R.string.lugoreSpring));
        } else if (item.getItemId() == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Settings");
            }
            intent = new Intent(this, SettingsActivity.class);
        } else if (item.getItemId() == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Store");
            }
            appHelper.openSection(appContext, "str");
            return true;
        } else if (item.getItemId() == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Video");
            }
            appHelper.openSection(appContext, "vid");
            return true;


        } else if (item.getItemId() == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Remove ads");
            }
            // When either of these two string resources is empty, the item is consumed without
            // opening the subscription screen.
            if (appContext.getResources().getString(R.string.fxvdmeSouth).equals("") || appContext.getResources().getString(R.string.bgedaliaMisery).equals("")) {

                return true;
            } else {
                intent = new Intent(this, SubscriptionActivity.class);
            }
        } else if (item.getItemId() == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Home");
            }
            intent = new Intent(this, MainActivity.class);
        } else if (item.getItemId() == android.R.id.home) {
            // The Up button behaves like Back, and the item is then also passed to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;


    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // turns the font size preference into a scale such as 1.<size>
        final String fsizes = "1." + fsize + "f";
        // Float.parseFloat accepts the trailing "f", so a size of 3 gives "1.3f", which parses to
        // 1.3.
        final float fsizef = Float.parseFloat(fsizes);

        appHelper.applyFontScale(this, getResources().getConfiguration(), fsizef);
        // The "ExtraData" preference is reset to an empty string each time this screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

}
