/*
 * Shows the user's favorite verses in a list. A CursorLoader (id 112) queries the favorites URI,
 * onLoadFinished swaps the result into an anonymous VerseCursorAdapter, and that adapter's getView
 * reformats each row: verse text, book name, mark colour, comment and note. Long-press menus, row
 * icons and the colour bottom sheet then act on one verse and restart the same loader so the list
 * is rebuilt. Marking a verse takes two steps. showColorSheet saves the verse's details in
 * SharedPreferences, and zfortreSaving reads them back when a sheet button is tapped, because the
 * button callback receives only the tapped View. The cursor field is written by getView,
 * onContextItemSelected and onDestroy.
 */
package bible.offline.cursedacross;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseCursorAdapter;
import modals.NoteModal;
import com.facebook.share.widget.ShareDialog;

public class NumberYahwehs extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{
    private ListView listView;
    private VerseCursorAdapter adapter;
    private TextView titleView;
    private int defaultColor;
    /**
     * Copied from the "Ver" intent extra; a nonzero value scrolls the list to that position once
     * onCreate finishes.
     */
    private int selectedPosition;
    private int fontSize;
    private RelativeLayout loadingView;
    private BottomSheetDialog colorSheet;
    private ViewGroup rootView;
    private AppCompatActivity activity;
    /**
     * Holder of the row most recently bound in getView; onDestroy sets it back to null.
     */
    private VerseCursorAdapter.ViewHolder holder;
    /**
     * Set when a note dialog is shown from the context menu or the colour sheet, so that onDestroy
     * closes the dialog only in that case.
     */
    private boolean noteModalOpened;
    /**
     * The adapter's current cursor, reassigned whenever a row is bound or a context item is
     * picked; onDestroy closes it.
     */
    private Cursor cursor;
    /**
     * Columns bound by the adapter, paired by index with toViews: "texto" goes to ojosephCreatur,
     * "numero" to dbecauAngel, "capitulo" to qheightBeloved. Both arrays must keep the same length
     * and order.
     */
    String[] fromColumns = new String[] {
            "texto", "numero",
            "capitulo" };
    int[] toViews = new int[] { R.id.ojosephCreatur, R.id.dbecauAngel, R.id.qheightBeloved };

    /**
     * The id and args are ignored, and the selection, projection and sort are all null, so every
     * row the favorites URI returns is loaded. Callers use id 112 for init and restart.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri favoritesUri = BibleProvider.getInstance().favsUri;
        return new CursorLoader(context, favoritesUri, null, null, null, null);
    }
	
	@Override
	public void onBackPressed() 
	{         
    	super.onBackPressed();
	}

    /**
     * Handles the long-press menu. Most values come from the text already shown in the row's
     * views, not from the cursor, so they carry getView's formatting. The "mark" and "libro"
     * columns are the exception and are read from the cursor.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        cursor = adapter.getCursor();
        // The list has one non-selectable header at list position 0, so the cursor row is the list
        // position minus one; the first verse is at list position 1 and cursor row 0.
        cursor.moveToPosition((position-1));
        // With an empty cursor there is no verse to act on, so the default handling takes over.
        if (cursor.getCount()==0 || cursor==null) {
            return super.onContextItemSelected(item);
        }
        else {
            // The row's tag holds the ViewHolder the adapter set up, which gives access to every
            // TextView without further lookups.
            LinearLayout vwParentRow = (LinearLayout) info.targetView;
            VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) vwParentRow.getTag();
            TextView vers = holder.verse;
            TextView texto = holder.text;
            TextView com = holder.comment;
            TextView ext = holder.extra;
            TextView cap = holder.chapter;
            TextView libro = holder.book;
            // The row's adapter id serves as the verse id for every database call and for the note
            // dialog.
            String vid = String.valueOf(info.id);
            String vers_n = String.valueOf(vers.getText());
            // getView shows the chapter as "3:", so the colon is removed here; the mark and image
            // branches depend on this to parse the chapter as an int.
            String cap_n = String.valueOf(cap.getText()).replace(":","");
            String text_verse = String.valueOf(texto.getText());
            String libro_n = String.valueOf(libro.getText());
            String note_n = String.valueOf(com.getText());
            String ext_n = String.valueOf(ext.getText());
            // All three share texts are built before the branch, although each branch uses at most
            // one of them.
            String facebook = helper.buildShareText(context, "FB", libro_n, cap_n, vers_n, text_verse);
            String other = helper.buildShareText(context, "Other", libro_n, cap_n, vers_n, text_verse);
            String whatsapp = helper.buildShareText(context, "WA", libro_n, cap_n, vers_n, text_verse);

            int id = item.getItemId();

            // toggleFavorite returns true or false, and the message shown depends on which.
            // Restarting loader 112 then queries the favorites again so the list matches the
            // database.
            if (id == R.id.fav) {
                if (database.toggleFavorite(vid)) {
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gforestShow)), "SHORT", 1);
                }
                else
                {
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wscribeMaaseia)), "SHORT", 1);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }
            else if (id == R.id.share) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vvillaAtwqr));
                intent.putExtra(Intent.EXTRA_TEXT, other);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.gishmaSeen)));
                return true;
            }
            else if (id == R.id.whats) {
                // Nothing is sent when WhatsApp is missing or the launch fails, yet the item still
                // counts as handled.
                if (helper.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics!=null) {
                            analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent waIntent = new Intent(Intent.ACTION_SEND);
                        waIntent.setAction(Intent.ACTION_SEND);
                        waIntent.setPackage("com.whatsapp");
                        waIntent.putExtra(Intent.EXTRA_TEXT, whatsapp);
                        waIntent.setType("text/plain");
                        startActivity(waIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            }
            else if (id == R.id.face) {
                if (analytics!=null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                }
                // Shares through the Facebook dialog: the verse is the quote, and the link is the
                // store page with the package name placed in the referrer parameters.
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setQuote(facebook)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + this.getPackageName()))
                        .build();
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.show(shareLinkContent);
                return true;
            }
            else if (id == R.id.note) {
                // vid came from a long, and it must fit in an int for parseInt.
                NoteModal.zconductFulfil.show(context, Integer.parseInt(vid), 1);
                noteModalOpened = true;
                return true;
            }
            else if (id == R.id.copy) {
                // Copies the "Other" share text, which holds more than the bare verse.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard!=null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), other);
                    clipboard.setPrimaryClip(clip);
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
                }
                return true;
            }
            else if (id == R.id.copycom) {
                // Copies only when the row shows a comment; getView clears the comment view to ""
                // when none is shown.
                if (!note_n.equals("")) {
                    ClipboardManager noteClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (noteClipboard!=null) {
                        ClipData noteClip = ClipData.newPlainText(getResources().getText(R.string.app_name), note_n);
                        noteClipboard.setPrimaryClip(noteClip);
                        helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
                    }
                }
                return true;
            }
            else if (id == 7777) {
                ClipboardManager extraClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (extraClipboard!=null) {
                    ClipData extraClip = ClipData.newPlainText(getResources().getText(R.string.app_name), ext_n);
                    extraClipboard.setPrimaryClip(extraClip);
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
                }
                return true;
            }
            else if (id == R.id.mark) {
                // getView always sets row backgrounds with setBackgroundColor, so the background
                // can be cast to ColorDrawable to read the current colour.
                int bcolor = ((ColorDrawable) vwParentRow.getBackground()).getColor();

                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                int mlibro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // A mark of "0" means unmarked, so the colour sheet opens to pick one. Any other
                // mark is cleared to 0 and the row fades back to defaultColor over 300 ms.
                if (mark.equals("0")){
                    showColorSheet(vid, position, bcolor, vers_n, text_verse, libro_n, Integer.parseInt(cap_n), mlibro);
                }
                else{
                    database.setMark(vid, 0);
                    helper.animateBackground(context, vwParentRow, bcolor, defaultColor, 300, 0);
                    helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wincenseSeals)), "SHORT", 3);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }
            else if (id == R.id.share_as_img) {
                if (analytics!=null) {
                    analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                }
                // The book id comes from the cursor's "libro" column, and its chapter count is
                // passed along with the verse.
                int mlibro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                helper.shareAsImage(context, "Verse", database.getChapterCount(mlibro), text_verse, libro_n, vers_n, Integer.parseInt(cap_n), mlibro, helper.getRandomBackgroundId(context));
                return true;
            }
            else{
                return super.onContextItemSelected(item);
            }
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.those_hebron);
        AppState.counter = 0;
        activity = this;
        // helper and context come from BaseActivity, along with database, prefs and analytics.
        helper.applyWindowStyle(context, getWindow());

        // The standard title is hidden and replaced by a custom view whose TextView gets the
        // screen title below.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(this);
            View customTitle = inflater.inflate(R.layout.escaped_supplic, null);
            titleView = customTitle.findViewById(R.id.pjosiaXryso);

            actionBar.setCustomView(customTitle);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (analytics!=null) {
            analytics.logScreen(this, "Favorites");
        }

        titleView.setText(getResources().getString(R.string.ggdwkvKcevx));
        // The default font size is a number stored as a string resource; onResume turns the saved
        // value into a scale factor.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.lmelchiEvenin)));
        // Stored globally so getView can format each verse with it.
        AppState.textFormat = prefs.getString("geatenVqrhn", "DEFAULT");
        // forceLoad makes the loader run at once, even when initLoader reuses an existing loader.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        // Unmarked rows get this background, and onCreateContextMenu compares a row's colour
        // against it to pick the mark item's title.
        defaultColor = getResources().getColor(R.color.kwithheDisgrac);

        rootView = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            selectedPosition = extras.getInt("Ver");
        }

		listView = findViewById(R.id.rinsurgKzwih);
        // Registering the list makes a long press open the menu built in onCreateContextMenu and
        // handled in onContextItemSelected.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        registerForContextMenu(listView);

        // A full-screen overlay with a centered spinner, added on top of the content;
        // onLoadFinished hides it.
        loadingView = new RelativeLayout(this);
        loadingView.setBackgroundColor(getResources().getColor(R.color.kwithheDisgrac));
        final ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams pbp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        pb.setLayoutParams(pbp);
        pb.setIndeterminate(true);
        // The same spinner also serves as the list's empty view.
        listView.setEmptyView(pb);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.addView(pb, params);
        rootView.addView(loadingView);

		// The header is added with isSelectable false. It takes list position 0, which shifts
		// every verse position by one.
		TextView header = new TextView(this);
		header.setText(getResources().getString(R.string.ggdwkvKcevx));
		header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.ltalebeMted));
		header.setPadding(helper.dpToPx(context, 15), helper.dpToPx(context,15), 0, helper.dpToPx(context,15));
        header.setGravity(Gravity.START);
        // A view built in code has no layout params yet, so the else branch normally runs and
        // creates list layout params.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        if (lp!=null){
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        else {
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        header.setLayoutParams(lp);
        listView.addHeaderView(header, null, false);

		// The adapter starts with a null cursor; the loader supplies one through onLoadFinished.
		adapter = new VerseCursorAdapter(this, R.layout.ascrib_however, null, fromColumns,
				toViews, 0, 0) {

			// Lets super.getView bind the mapped columns first, then reads the bound text back and
			// overwrites it with formatted values. It also reads "mark" and "libro" from the
			// cursor, assuming the cursor sits on this row after super.getView.
			public View getView(int position, View convertView, ViewGroup parent) {
				cursor = this.getCursor();
				View v = super.getView(position, convertView, parent);

                holder = (VerseCursorAdapter.ViewHolder) v.getTag();

                final TextView v_texto = holder.text;
				final TextView v_vers = holder.verse;
				final TextView v_cap = holder.chapter;
				final TextView v_libro = holder.book;
				final TextView v_com = holder.comment;
                final TextView v_ext = holder.extra;
                ImageView rowMenuIcon = holder.menuIcon;
                ImageView rowShareIcon = holder.shareIcon;

				// These are the raw column values; the chapter still has no colon at this point,
				// so both parse as ints.
				final String mvers_n = v_vers.getText().toString();
				final String mcap_n = v_cap.getText().toString();
				// formatVerse applies the saved text format, and the result is rendered as HTML.
				final String mtext_verse = helper.formatVerse(v_texto.getText().toString(), AppState.textFormat);
                String mmark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

                final int mcap_i = Integer.parseInt(mcap_n);
                final int mvers_i=Integer.parseInt(mvers_n);

                // mlibro is the "libro" column, used for the book name and chapter count. nlibro
                // is what getBookNumber maps it to, and it is the key for the comment and note
                // lookups.
                final int mlibro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                final int nlibro = database.getBookNumber(mlibro);
                final String nom_libro=database.getBookName(mlibro);

                v_texto.setText(Html.fromHtml(mtext_verse));
                v_libro.setText(nom_libro);
                // The chapter shows with a trailing colon, for example "3:", which
                // onContextItemSelected strips again.
                String tempertexto = String.format("%s:", mcap_n);
                v_cap.setText(tempertexto);
                // A mark value of "0" means unmarked. Any other value is passed to getColorName to
                // pick the background colour.
                int imark = Integer.parseInt(mmark);

                // Marked rows take the colour that getColorName maps the mark to. Their icon and
                // text colours change only when the "modType" preference is 2. Unmarked rows
                // always reset every colour.
                if (!mmark.equals("0")) {
                    v.setBackgroundColor(helper.getColorValue(context, helper.getColorName(imark)));
                    if (prefs.getInt("modType", 1) == 2) {
                        rowShareIcon.setColorFilter(context.getResources().getColor(R.color.njustThanksg));
                        rowMenuIcon.setColorFilter(context.getResources().getColor(R.color.oamuwrPerishe));
                        v_cap.setTextColor(context.getResources().getColor(R.color.oamuwrPerishe));
                        v_vers.setTextColor(context.getResources().getColor(R.color.oamuwrPerishe));
                        v_libro.setTextColor(context.getResources().getColor(R.color.oamuwrPerishe));
                    }
                }
                else {
                    v.setBackgroundColor(defaultColor);
                    rowShareIcon.setColorFilter(context.getResources().getColor(R.color.ualmondCorrupt));
                    rowMenuIcon.setColorFilter(context.getResources().getColor(R.color.ltalebeMted));
                    v_cap.setTextColor(context.getResources().getColor(R.color.njustThanksg));
                    v_vers.setTextColor(context.getResources().getColor(R.color.njustThanksg));
                    v_libro.setTextColor(context.getResources().getColor(R.color.njustThanksg));
                }

                // The database is queried only when the resource flag is "1", because &&
                // short-circuits. With no comment, the view is hidden and emptied, so the menus
                // see "".
                String note;
                if (getResources().getString(R.string.pkingsJerem).equals("1")
                        && (note = database.getComment(nlibro, mcap_i, mvers_i)) != null) {
                    v_com.setVisibility(View.VISIBLE);
                    v_com.setText(Html.fromHtml(note));
                }
                else {
                    v_com.setVisibility(View.GONE);
                    v_com.setText("");
                }

                // Same pattern as the comment: a resource flag, then a database lookup keyed by
                // book number, chapter and verse.
                String ext_not_n;
                if (getResources().getString(R.string.rarchitZoka).equals("1")
                        && (ext_not_n = database.getNote(nlibro, mcap_i, mvers_i)) != null)
                {
                    v_ext.setVisibility(View.VISIBLE);
                    // Only the text before the first "|" is shown; "abc|def" shows "abc".
                    String[] parts = ext_not_n.split("\\|");
                    v_ext.setText(parts[0]);
                }
                else {
                    v_ext.setVisibility(View.GONE);
                    v_ext.setText("");
                }

                // Tapping a row opens the verse's chapter at that verse, tagged with the "Fav"
                // source.
                v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View myView) {
                        helper.openChapter(context, nom_libro, mcap_i, mlibro, mvers_i, database.getChapterCount(mlibro), 0, "Fav");
					}
				});

                // The menu icon opens the context menu without a long press.
                rowMenuIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View myView) {
                        openContextMenu(myView);
                    }
                });

                // The share icon builds the Facebook quote from the formatted verse text, the same
                // way the context menu's Facebook item does.
                rowShareIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View myView) {
                        String facebook = helper.buildShareText(context, "FB", nom_libro, mcap_n, mvers_n, mtext_verse);
                        analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setQuote(facebook)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(NumberYahwehs.this);
                        shareDialog.show(shareLinkContent);
                    }
                });

				return v;
			}
		};

		listView.setAdapter(adapter);
        // A plain tap marks the item selected and reloads the favorites.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                v.setSelected(true);
                LoaderManager.getInstance(activity).restartLoader(112, null, NumberYahwehs.this);
            }
        });

		// Posting the call delays the scroll until the list has been laid out.
		if ((selectedPosition != 0)) {
			listView.post(new Runnable() { 
				public void run() {
					listView.setSelection(selectedPosition);
				}
			});
		}
	}

    /**
     * Adjusts the inflated menu for the pressed row, using the row's visible comment, extra text
     * and background colour.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.thirty_arrived, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mmark = menu.findItem(R.id.mark);
        MenuItem mwhat = menu.findItem(R.id.whats);
        MenuItem mnote = menu.findItem(R.id.note);
        MenuItem mnotec = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        LinearLayout vwParentRow = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) vwParentRow.getTag();
        TextView com = holder.comment;
        TextView ext = holder.extra;
        String vid = String.valueOf(info.id);
        String note_n = String.valueOf(com.getText());
        String ext_n = String.valueOf(ext.getText());
        // The listen item never appears on this screen.
        listen.setVisible(false);
        if (getResources().getString(R.string.pkingsJerem).equals("0")){
            mnotec.setVisible(false);
        }
        // The comment copy item is also hidden when the row's comment is empty or equals the
        // dvesseProst text.
        if (note_n.equals("") || note_n.contentEquals(context.getResources().getText(R.string.dvesseProst))) {
            mnotec.setVisible(false);
        }
        // A flag of "0" hides the note item outright. Otherwise a row with extra text other than
        // the no-note text renames the note item and gets the extra copy item.
        if (getResources().getString(R.string.rarchitZoka).equals("0")){
            mnote.setVisible(false);
        }
        else{
            if (!ext_n.equals("") && !ext_n.contentEquals(context.getResources().getText(R.string.mcanaaniInnocen))){
                mnote.setTitle(getResources().getText(R.string.jdaintBeaut));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.gstoreIrdym));
            }
        }

        // The WhatsApp item appears only when the app is installed.
        mwhat.setVisible(helper.isWhatsAppInstalled(context));

        // When the verse is already a favorite, the favorite item gets the mseventySearch title.
        if(database.isFavorite(vid)){
            fav.setTitle(getResources().getText(R.string.mseventySearch));
        }
        // Rows with the default background count as unmarked, and the mark item's title follows.
        int intColor = ((ColorDrawable) vwParentRow.getBackground()).getColor();

        if (intColor==defaultColor) {
            mmark.setTitle(getResources().getText(R.string.frevelatWatcher));
        }
        else {
            mmark.setTitle(getResources().getText(R.string.rcloudShamef));
        }
    }

	/**
	 * Store and video items appear only when their sections are enabled. The favorites item is
	 * always hidden on this screen.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ubysm_purpose, menu);

        MenuItem favItem = menu.findItem(R.id.menu_fav);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        if (!helper.isSectionEnabled(context, "str")) {
            storeItem.setVisible(false);
        }
        if (!helper.isSectionEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        favItem.setVisible(false);

        return true;
	}
	
	/**
	 * Releases the data first: the adapter lets go of its cursor, then the cursor field is closed
	 * and the list is detached. Dialogs are closed after that.
	 */
	public void onDestroy() {
		super.onDestroy();

		if (adapter != null) {
			adapter.swapCursor(null);
		}
		
		if (cursor != null) {
			cursor.close();
		}

        if (listView != null) {
            listView.setAdapter(null);
        }

        if (holder!=null) {
            holder = null;
        }

        // The note dialog is closed only if a note was opened from this screen.
        if (noteModalOpened) {
            NoteModal.zconductFulfil.close();
        }
        
        // Closing the sheet here keeps it from outliving the activity.
        if (colorSheet!=null) {
        	colorSheet.dismiss();
        	colorSheet.cancel();
        	colorSheet=null;
        }
	}

	/**
	 * Branches that open a screen set intent, and one startActivity call at the end launches it.
	 * The store and video branches, and the ads branch when either subscription string is empty,
	 * return before that call.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        int id = item.getItemId();
        if (id == R.id.menu_notes) {
            if (analytics!=null) {
                analytics.logEvent(context, "Fav menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
        }
        else if (id == R.id.menu_high) {
            if (analytics!=null) {
                analytics.logEvent(context, "Fav menu", "Click", "Marked");
            }
            intent = new Intent(this, PromiseDesert.class);
        }
        else if (id == R.id.menu_feedback) {
            if (analytics!=null) {
                analytics.logEvent(context, "Fav menu", "Click", "Feedback");
            }
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.xycfwHungr)});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.hcleanneNeithe) + ": " + getPackageName());
            i.setType("message/rfc822");
            intent = Intent.createChooser(i, getResources().getString(R.string.lugoreSpring));
        }
        else if (id == R.id.menu_settings) {
            if (analytics!=null) {
                analytics.logEvent(context, "Fav menu", "Click", "Settings");
            }
            intent = new Intent(this, SettingsActivity.class);
        }
        else if (id == R.id.menu_store) {
            if (analytics!=null) {
                analytics.logEvent(context, "Fav menu", "Click", "Store");
            }
            helper.openSection(context, "str");
            return true;
        }
        else if (id == R.id.menu_video) {
            if (analytics!=null) {
                analytics.logEvent(context, "Fav menu", "Click", "Video");
            }
            helper.openSection(context, "vid");
            return true;
        }
        else if (id == R.id.menu_ads) {
            if (analytics!=null) {
                analytics.logEvent(context, "Fav menu", "Click", "Remove ads");
            }
            // The subscription screen opens only when both resource strings are non-empty;
            // otherwise the tap does nothing.
            if (!context.getResources().getString(R.string.fxvdmeSouth).equals("") && !context.getResources().getString(R.string.bgedaliaMisery).equals("")) {
                intent = new Intent(this, SubscriptionActivity.class);
            }
            else {
                return true;
            }
        }
        else if (id == R.id.menu_home) {
            if (analytics!=null) {
                analytics.logEvent(context, "Fav menu", "Click", "Home");
            }
            intent = new Intent(this, MainActivity.class);
        }
        else if (id == android.R.id.home) {
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        else {
			return super.onOptionsItemSelected(item);
		}
        
        startActivity(intent);
        return true;
	}
	
	/**
	 * Closing the sheet here means a later zfortreSaving call finds colorSheet null, and it then
	 * works only from the saved preferences.
	 */
	@Override
	public void onPause() 
	{
		super.onPause();
        if (colorSheet!=null) {
        	colorSheet.dismiss();
        	colorSheet.cancel();
        	colorSheet = null;
        }
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
        // The font size becomes a decimal scale: 2 gives "1.2f", which is 1.2, and 15 gives
        // "1.15f", which is 1.15. Float.parseFloat accepts the trailing f, but a negative size
        // gives a string that fails to parse.
        String fontSizeStr = "1." + fontSize + "f";
    	float v = Float.parseFloat(fontSizeStr);
    	helper.applyFontScale(this, getResources().getConfiguration(), v);

        // Clears the "ExtraData" preference each time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}

    /**
     * The sheet's buttons call zfortreSaving with only the tapped View, so every verse detail is
     * saved to SharedPreferences here and read back there. The position saved is the list
     * position, header included.
     */
    public void showColorSheet(final String verseId, final int position, final int priorColor, final String verseNumber, final String verseText, final String bookName, final int chapter, final int bookId){
       	runOnUiThread(new Runnable() {
       		public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapter);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("dbecauAngelber", verseNumber);
                editor.putString("ver_text", verseText);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();

                int sheetLayoutId;
                // Android 5.0 (API 21) and later use one sheet layout; older versions use the
                // other.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    sheetLayoutId=R.layout.benja_father;
                }
                else {
                    sheetLayoutId=R.layout.wonder_darkne;
                }

                View view = getLayoutInflater().inflate(sheetLayoutId, null);
                colorSheet = new BottomSheetDialog(NumberYahwehs.this);
                colorSheet.setContentView(view);
                // The sheet is shown only while the activity is not finishing.
                if (activity!=null && !activity.isFinishing()) {
                    colorSheet.show();
                }
         	}
       	});
    }

    /**
     * The parameter shadows the cursor field. A closed or null result is ignored, but the loading
     * overlay is hidden either way.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        loadingView.setVisibility(View.INVISIBLE);
        if (cursor !=null && !cursor.isClosed()) {
            adapter.swapCursor(cursor);
            // An empty favorites list is reported with a long message instead of leaving the list
            // blank.
            if (cursor.getCount()==0) {
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.vplatterWhile)), "LONG", 0);
            }
        }
    }

    /**
     * Detaches the cursor from the adapter and closes it, so the adapter never reads from a reset
     * loader.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter!=null) {
            Cursor cursor = adapter.swapCursor(null);
            if (cursor!=null) {
                cursor.close();
            }
        }
    }

    // Handles the buttons of the colour sheet; a failed mark animates the row back to its prior colour.
    public void zfortreSaving(View view) {
        // The sheet is closed first, whichever button was tapped.
        if (colorSheet!=null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
        // Reads back what showColorSheet saved; the defaults apply when no sheet has saved
        // anything yet.
        String ver_id = prefs.getString("ver_id_color", "1");
        String verse_number = prefs.getString("dbecauAngelber", "1");
        String verse_text = prefs.getString("ver_text", "");
        String libro_n = prefs.getString("ver_nombre_libro", "");
        int position = prefs.getInt("ver_position_color", 0);
        int prior_color = prefs.getInt("ver_prior_color", defaultColor);
        int ver_capitulo = prefs.getInt("ver_capitulo", 0);
        int ver_libro = prefs.getInt("ver_id_libro", 0);
        // Looks up the row by the saved list position so the colour change can be animated in
        // place.
        View vwParentTempRow = helper.getViewByPosition(position, listView);
        String other = helper.buildShareText(context, "Other", libro_n, String.valueOf(ver_capitulo), verse_number, verse_text);

        int id = view.getId();
        // Each colour button has the same shape: setMark with that colour's code. On success the
        // row fades from its prior colour to the new one and a message appears. On failure the row
        // fades from the new colour back to its prior colour.
        if (id == R.id.gray) {
            if (database.setMark(ver_id, helper.getColorCode("wpatientQxp"))) {
                helper.animateBackground(context, vwParentTempRow, prior_color, helper.getColorValue(context, "wpatientQxp"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            }
            else {
                helper.animateBackground(context, vwParentTempRow, helper.getColorValue(context, "wpatientQxp"), prior_color, 300, 0);
            }
        }
        else if (id == R.id.blue) {
            if (database.setMark(ver_id, helper.getColorCode("sgrzwSapph"))) {
                helper.animateBackground(context, vwParentTempRow, prior_color, helper.getColorValue(context, "sgrzwSapph"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            }
            else {
                helper.animateBackground(context, vwParentTempRow, helper.getColorValue(context, "sgrzwSapph"), prior_color, 300, 0);
            }
        }
        else if (id == R.id.pink) {
            if (database.setMark(ver_id, helper.getColorCode("qsafelPlanks"))) {
                helper.animateBackground(context, vwParentTempRow, prior_color, helper.getColorValue(context, "qsafelPlanks"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            }
            else {
                helper.animateBackground(context, vwParentTempRow, helper.getColorValue(context, "qsafelPlanks"), prior_color, 300, 0);
            }
        }
        else if (id == R.id.skyblue) {
            if (database.setMark(ver_id, helper.getColorCode("ojehoiQuarry"))) {
                helper.animateBackground(context, vwParentTempRow, prior_color, helper.getColorValue(context, "ojehoiQuarry"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            }
            else {
                helper.animateBackground(context, vwParentTempRow, helper.getColorValue(context, "ojehoiQuarry"), prior_color, 300, 0);
            }
        }
        else if (id == R.id.marineblue) {
            if (database.setMark(ver_id, helper.getColorCode("ifortiEitd"))) {
                helper.animateBackground(context, vwParentTempRow, prior_color, helper.getColorValue(context, "ifortiEitd"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            }
            else {
                helper.animateBackground(context, vwParentTempRow, helper.getColorValue(context, "ifortiEitd"), prior_color, 300, 0);
            }
        }
        else if (id == R.id.yellow) {
            if (database.setMark(ver_id, helper.getColorCode("nxayiPebfx"))) {
                helper.animateBackground(context, vwParentTempRow, prior_color, helper.getColorValue(context, "nxayiPebfx"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            }
            else {
                helper.animateBackground(context, vwParentTempRow, helper.getColorValue(context, "nxayiPebfx"), prior_color, 300, 0);
            }
        }
        else if (id == R.id.orange) {
            if (database.setMark(ver_id, helper.getColorCode("vlacksDonke"))) {
                helper.animateBackground(context, vwParentTempRow, prior_color, helper.getColorValue(context, "vlacksDonke"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            }
            else {
                helper.animateBackground(context, vwParentTempRow, helper.getColorValue(context, "vlacksDonke"), prior_color, 300, 0);
            }
        }
        else if (id == R.id.violet) {
            if (database.setMark(ver_id, helper.getColorCode("tmarrieBread"))) {
                helper.animateBackground(context, vwParentTempRow, prior_color, helper.getColorValue(context, "tmarrieBread"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            }
            else {
                helper.animateBackground(context, vwParentTempRow, helper.getColorValue(context, "tmarrieBread"), prior_color, 300, 0);
            }
        }
        else if (id == R.id.green) {
            if (database.setMark(ver_id, helper.getColorCode("bcbywnFollowe"))) {
                helper.animateBackground(context, vwParentTempRow, prior_color, helper.getColorValue(context, "bcbywnFollowe"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            }
            else {
                helper.animateBackground(context, vwParentTempRow, helper.getColorValue(context, "bcbywnFollowe"), prior_color, 300, 0);
            }
        }
        else if (id == R.id.brown) {
            if (database.setMark(ver_id, helper.getColorCode("potherFallen"))) {
                helper.animateBackground(context, vwParentTempRow, prior_color, helper.getColorValue(context, "potherFallen"), 300, 0);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
            }
            else {
                helper.animateBackground(context, vwParentTempRow, helper.getColorValue(context, "potherFallen"), prior_color, 300, 0);
            }
        }
        else if (id == R.id.yrebukReading) {
            // The remaining buttons act on the saved verse the same way the matching context menu
            // items do.
            if (analytics!=null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            }
            if (database.toggleFavorite(ver_id)) {
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gforestShow)), "SHORT", 1);
            }
            else {
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wscribeMaaseia)), "SHORT", 1);
            }
        }
        else if (id == R.id.hwzoGuhym) {
            if (analytics!=null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            }
            NoteModal.zconductFulfil.show(context, Integer.parseInt(ver_id), 1);
            noteModalOpened = true;
        }
        else if (id == R.id.dcomfoFurrow) {
            if (analytics!=null) {
                analytics.logEvent(context, "Chapter", "Menu", "Copy");
            }
            // Copies only the bare verse text, not the share text that the context menu's copy
            // item uses.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard!=null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verse_text);
                clipboard.setPrimaryClip(clip);
                helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
            }
        }
        else if (id == R.id.rfleeceHdosr) {
            if (analytics!=null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share");
            }
            // Shares the "Other" text, rebuilt from the saved book name, chapter, verse number and
            // text.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vvillaAtwqr));
            intent.putExtra(Intent.EXTRA_TEXT, other);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.gishmaSeen)));
        }
        else if (id == R.id.ipatterAns) {
            if (analytics!=null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            }
            // The saved book id supplies the chapter count, as the context menu's image share
            // does.
            int mlibro = ver_libro;
            helper.shareAsImage(context, "Verse", database.getChapterCount(mlibro), verse_text, libro_n, verse_number, ver_capitulo, mlibro, helper.getRandomBackgroundId(context));
        }

        // Every button, colour or not, reloads the favorites so marks and favorite changes show in
        // the list.
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }
}
