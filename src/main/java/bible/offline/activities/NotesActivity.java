/*
 * Shows the user's saved notes as a list of verses and offers actions on each verse: favorite,
 * highlight colors, notes, copy, and sharing by chooser, WhatsApp, the Facebook share dialog or as
 * an image. A CursorLoader with id 112 reads the notes URI from BibleProvider, and onLoadFinished
 * swaps that cursor into an anonymous VerseCursorAdapter whose getView styles each row and looks
 * up commentary and quote text from db. A long-press, or a tap on the row menu icon, opens the
 * context menu that onContextItemSelected handles. Choosing mark on an unmarked verse opens a
 * bottom sheet through showVerseSheet, which parks the verse details in preferences for
 * zfortreSaving to read when a sheet button is tapped. Most actions that change data restart
 * loader 112 so the list redraws from the database, and onPause and onDestroy cancel any delayed
 * message and close the sheet.
 */
package bible.offline.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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

import adapters.VerseCursorAdapter;
import bible.offline.AppState;
import bible.offline.BaseActivity;
import bible.offline.MainActivity;
import bible.offline.R;
import bible.offline.components.BibleProvider;
import bible.offline.core.SettingsActivity;
import bible.offline.cursedacross.NumberYahwehs;
import bible.offline.cursedacross.PromiseDesert;

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import com.facebook.share.widget.ShareDialog;
import modals.NoteModal;

/**
 * Implements the loader callbacks itself, so every restartLoader(112, null, this) call in this
 * class comes back to onCreateLoader and onLoadFinished here.
 */
public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private VerseCursorAdapter adapter;
	private ListView listView;
	private ViewGroup rootView;
	/**
	 * Shared cursor reference: getView overwrites it with the adapter's cursor on each row,
	 * onContextItemSelected sets it again before reading, and onDestroy closes whichever cursor it
	 * last held.
	 */
	private Cursor cursor;
	private TextView headerText;
	private RelativeLayout loadingLayout;
	/**
	 * Scroll target read from the "Ver" extra; getInt yields 0 when the key is absent, and 0 means
	 * onCreate does not scroll.
	 */
	private int verseIndex;
	/**
	 * Font preference read in onCreate; onResume turns it into a scale factor.
	 */
	private int fontSize;
	/**
	 * Set to this in onCreate; the LoaderManager calls and the finishing check in showVerseSheet
	 * go through it.
	 */
	private AppCompatActivity host;
	/**
	 * Last delayed message posted by onNewIntent, kept so onPause and onDestroy can remove it from
	 * handler before it runs.
	 */
	private Runnable pendingToast;

	/**
	 * Both arrays have five entries and are handed together to the VerseCursorAdapter built in
	 * onCreate.
	 */
	String[] columnNames = new String[] {"texto", "numero", "capitulo", "notas", "date"};
	int[] viewIds = new int[] {R.id.ojosephCreatur, R.id.dbecauAngel, R.id.qheightBeloved, R.id.hmourninBrother, R.id.nfourteMultit};

	/**
	 * Holder of the most recently drawn row, replaced on every getView call and cleared in
	 * onDestroy.
	 */
	private VerseCursorAdapter.ViewHolder currentHolder;
	/**
	 * Background for unmarked rows, read from a color resource in onCreate; getView paints it, the
	 * context menu compares against it, and zfortreSaving uses it as the default prior color.
	 */
	private int unmarkedColor;
	private BottomSheetDialog bottomSheet;
	/**
	 * Set once a note dialog has been shown from either the context menu or the sheet; onDestroy
	 * calls close on NoteModal only when it is true.
	 */
	private boolean noteModalOpened;
	/**
	 * Used only to post pendingToast with a delay.
	 */
	private final WeakHandler handler = new WeakHandler(this);

	/**
	 * Holding the activity through a WeakReference means a queued message does not keep the
	 * activity reachable through this handler.
	 */
	private static class WeakHandler extends Handler {
		private final WeakReference<NotesActivity> activity;
		public WeakHandler(NotesActivity activity) {
			this.activity = new WeakReference<>(activity);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Uri para retornar todas las notas
		Uri uri = BibleProvider.getInstance().notsUri;
		// Passes no projection, selection or sort, so the cursor carries every row and column the
		// provider returns for the notes URI; getView later reads mark, bis and libro from it by
		// name.
		return new CursorLoader(context, uri, null, null, null, null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// ==============================================================================================
    // MENU CONTEXTUAL
	// ==============================================================================================
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info identifies the list row that was long-pressed, or whose menu icon was
		// tapped.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int pos = info.position;
		// Cursor Adapter para realizar consulta segun id
		cursor = adapter.getCursor();
		// List positions include the header view added in onCreate, so position 1, the first note,
		// maps to cursor row 0; the later reads of mark and libro depend on this offset.
		cursor.moveToPosition(pos - 1);
		// Obtener datos segun el id = pos
		if (cursor.getCount() != 0) {
			if (cursor != null) {
				// Vista seleccionada en el listview
				LinearLayout selected = (LinearLayout)info.targetView;
				// Values are taken from the row's holder rather than the cursor, so they are the
				// texts exactly as getView displayed them.
				VerseCursorAdapter.ViewHolder selectedHolder = (VerseCursorAdapter.ViewHolder)selected.getTag();
				TextView numero = selectedHolder.verse;
				TextView texto = selectedHolder.text;
				TextView notas = selectedHolder.comment;
				TextView cita = selectedHolder.extra;
				TextView capitulo = selectedHolder.chapter;
				TextView libro = selectedHolder.book;
				// Codigo de versiculo actual (id = pk de sqlite)
				String id = String.valueOf(info.id);
				String verseNumber = String.valueOf(numero.getText());
				// getView writes the chapter as "3:", so removing the colon leaves "3", which
				// later goes through Integer.parseInt for the mark sheet and the image share.
				String chapterText = String.valueOf(capitulo.getText()).replace(":","");
				String verse = String.valueOf(texto.getText());
				String book = String.valueOf(libro.getText());
				String notes = String.valueOf(notas.getText());
				String citation = String.valueOf(cita.getText());

				// Mensaje a compartir
				String msg = helper.buildShareText(context, "FB", book, chapterText, verseNumber, verse);
				// Together with msg above, three variants of the share text are built from the
				// same parts with different channel tags: FB for the Facebook dialog, Other for
				// the chooser and plain copy, WA for WhatsApp.
				String messageOtherNet = helper.buildShareText(context, "Other", book, chapterText, verseNumber, verse);
				// Whatsapp
				String msgWs = helper.buildShareText(context, "WA", book, chapterText, verseNumber, verse);

				int itemId = item.getItemId();

				// ----------------------------------------------------------------------------------

				if (itemId == R.id.fav) { // ===================================================== *** Favoritos
					// The boolean from toggleFavorite picks which of the two messages to show; the
					// loader restart afterwards reloads the list.
					if (db.toggleFavorite(id)) {
						helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gforestShow)), "SHORT", 1);
					} else {
						helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wscribeMaaseia)), "SHORT", 1);
					}
					LoaderManager.getInstance(host).restartLoader(112, null, this);
					return true;
				}

				// ----------------------------------------------------------------------------------

				if (itemId == R.id.share) { // =================================================== *** Compartir
					// Sends the Other variant as plain text through the system chooser, so any app
					// that accepts ACTION_SEND text can receive it.
					Intent sharingIntent = new Intent();
					sharingIntent.setAction(Intent.ACTION_SEND);
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vvillaAtwqr));
					sharingIntent.putExtra(Intent.EXTRA_TEXT, messageOtherNet);
					sharingIntent.setType("text/plain");
					startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.gishmaSeen)));
					return true;
				}

				// ----------------------------------------------------------------------------------

				if (itemId == R.id.whats) {
					// WhatsApp is targeted directly by its package; if it is not installed the
					// item does nothing, and an ActivityNotFoundException is caught so a failed
					// launch does not crash. Both cases return true, so the menu treats the item
					// as handled.
					if (helper.isWhatsAppInstalled(context)) {
						try {
							if (analytics != null) {
								analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
							}
							Intent whatsappIntent = new Intent();
							whatsappIntent.setAction(Intent.ACTION_SEND);
							whatsappIntent.setPackage("com.whatsapp");
							whatsappIntent.putExtra(Intent.EXTRA_TEXT, msgWs);
							whatsappIntent.setType("text/plain");
							startActivity(whatsappIntent);
						} catch (ActivityNotFoundException ex) {
							// No app can handle the intent
						}
					}
					return true;
				}

				// ----------------------------------------------------------------------------------

				if (itemId == R.id.face) { // ==================================================== *** Facebook
					if (analytics != null) {
						analytics.logEvent(context, "Chapter", "Menu", "Facebook");
					}
					// The dialog carries the FB text as a quote, plus a store link built from this
					// app's package name, which appears both as the id and as the referrer term.
					ShareLinkContent content = new ShareLinkContent.Builder()
							.setQuote(msg)
							.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()
									+ "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + this.getPackageName()))
							.build();
					ShareDialog fbShare = new ShareDialog(this);
					fbShare.show(content);
					return true;
				}

				// ----------------------------------------------------------------------------------

				if (itemId == R.id.note) {
					// noteModalOpened makes onDestroy close the note dialog once the activity ends.
					NoteModal.zconductFulfil.show(context, Integer.parseInt(id), 2);
					noteModalOpened = true;
					return true;
				}

				// ----------------------------------------------------------------------------------

				if (itemId == R.id.copy) { // ==================================================== *** Copy
					// Copies the same Other share text that the chooser sends, not the bare verse
					// text.
					ClipboardManager clipMessage = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					// Set clipboard
					if (clipMessage != null) {
						clipMessage.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), messageOtherNet));
						helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
					}
					return true;
				}
					
				// ----------------------------------------------------------------------------------
					
				if (itemId == R.id.copycom) { // ================================================ *** Copy Notes
					// Empty notes copy nothing, but the item is still reported as handled.
					if (!notes.equals("")) {
						ClipboardManager clipMessageNotes = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						if (clipMessageNotes != null) {
							clipMessageNotes.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), notes));
							helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
						}
					}
					return true;
				}

				// ----------------------------------------------------------------------------------

				if (itemId == 7777) { // =================================================== *** Copy Quote
					// Item 7777 is not in the inflated menu; onCreateContextMenu adds it only when
					// the row shows a quote, and here it copies that quote text.
					ClipboardManager clipMessageQuotes = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipMessageQuotes != null) {
						clipMessageQuotes.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), citation));
						helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
					}
					return true;
				}
					
				// ----------------------------------------------------------------------------------

				if (itemId == R.id.mark) { // ==================================================== *** Mark
					// The current background is read before anything changes, so the fade or the
					// sheet starts from the color the row has now; the cast relies on
					// setBackgroundColor in getView leaving a ColorDrawable.
					int colorPrior = ((ColorDrawable)selected.getBackground()).getColor();
					// Both columns come from the cursor row moved to at the top, so they describe
					// the same verse as the row's views.
					String markValue = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
					String libroId = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
					int idLibro = Integer.parseInt(libroId);
					// An unmarked verse opens the color sheet. A marked one is cleared to 0 and
					// fades back to unmarkedColor.
					if (markValue.equals("0")) {
						showVerseSheet(id, pos, colorPrior, verseNumber, verse, book,
								Integer.parseInt(chapterText), idLibro);
					} else {
						db.setMark(id, 0);
						helper.animateBackground(context, selected, colorPrior, unmarkedColor, 300, 0);
						helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wincenseSeals)), "SHORT", 3);
					}
					// Runs in both branches; when the sheet opens, the reload happens before any
					// color is picked, and zfortreSaving restarts the loader again after the
					// choice.
					LoaderManager.getInstance(host).restartLoader(112, null, this);
					return true;
				}

				// ----------------------------------------------------------------------------------

				if (itemId == R.id.share_as_img) { // ============================================ *** Share as img
					if (analytics != null) {
						analytics.logEvent(context, "Chapter", "Menu", "Share with img");
					}
					// The book id from the cursor gives the chapter count passed to shareAsImage,
					// and each share gets a randomly chosen background.
					String libId = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
					int idL = Integer.parseInt(libId);
					
					helper.shareAsImage(context, "Verse", db.getChapterCount(idL), verse, book, verseNumber, Integer.parseInt(chapterText), idL, helper.getRandomBackgroundId(context));
					return true;
				}
			} // if
		} // if 

		// Reached for unrecognized items or an empty cursor, and leaves them to the base class.
		return super.onContextItemSelected(item);
	}

	// ==============================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wilder_equity);

		host = this;

		helper.applyWindowStyle(context, getWindow());

		// Toolbar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			// A custom view replaces the title, and headerText inside it receives the screen title
			// a few lines further down.
			View customNav = LayoutInflater.from(this).inflate(R.layout.escaped_supplic, null);
			headerText = customNav.findViewById(R.id.pjosiaXryso);
			actionBar.setCustomView(customNav);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// Volver a 0 variables de busqueda
		AppState.counter = 0;

		if (analytics != null) {
			analytics.logScreen(this, "Notes");
		}

		headerText.setText(getResources().getString(R.string.ycountryAxhmt));

		// Font size info
		fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.lmelchiEvenin)));

		// Get current theme from preferences
		AppState.textFormat = prefs.getString("geatenVqrhn", "DEFAULT");

		// Init loader manager
		LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

		// Get color from color resource
		unmarkedColor = getResources().getColor(R.color.kwithheDisgrac);

		// Main viewgroup
		rootView = findViewById(android.R.id.content);

		// Only the Ver extra is read here; onNewIntent handles later intents and reads a different
		// key.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			verseIndex = extras.getInt("Ver");
		}

		listView = findViewById(R.id.rinsurgKzwih);
		// Single choice mode lets the item click listener below keep one row selected at a time.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// ==========================================================================================
		// SPINNER
		// ==========================================================================================
		// Add ProgressBar to list
		loadingLayout = new RelativeLayout(this);
		// Covers the content with the unmarked row color while loading; onLoadFinished makes it
		// invisible.
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.kwithheDisgrac));

		ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progress.setIndeterminate(true);
		// The same ProgressBar is both the list's empty view and the child of loadingLayout, which
		// is added over the content view.
		listView.setEmptyView(progress);

		// A 100 by 100 pixel box centered in loadingLayout.
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(100, 100);
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(progress, loadingParams);
		rootView.addView(loadingLayout);

		// ==========================================================================================
		// LISTVIEW HEADER
		// ==========================================================================================

		TextView header = new TextView(this);
		header.setText(getResources().getString(R.string.ycountryAxhmt));
		header.setTextSize(34);
		header.setTextColor(getResources().getColor(R.color.ltalebeMted));
		header.setPadding(helper.dpToPx(context,15), helper.dpToPx(context,15), 0, helper.dpToPx(context,15));
		header.setGravity(Gravity.START);
		// A freshly created TextView normally has no layout params yet, so the else branch creates
		// AbsListView params, the type a ListView header needs.
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) header.getLayoutParams();
		if (params != null) {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		header.setLayoutParams(params);
		// Passing false for isSelectable keeps the header from being selected, but it still takes
		// list position 0, which is why onContextItemSelected subtracts one.
		listView.addHeaderView(header, null, false);

		// ==========================================================================================
		// LISTVIEW ADAPTER
		// ==========================================================================================

		adapter = new VerseCursorAdapter(this, R.layout.guide_reaches, null, 
				columnNames, viewIds, 2,2){
			// Overrides getView so each row gets mark colors, fonts, extra texts and click
			// handlers after the base adapter binds its columns; the cursor starts as null and
			// arrives through onLoadFinished.
			@Override
			public View getView(final int numberRow, View convertView, ViewGroup parent) {

				cursor = getCursor();
				
				// The column reads below come after super.getView, which binds this row; keep that
				// order so the cursor sits on the row being drawn.
				View view = super.getView(numberRow, convertView, parent);
				
	             // Obtener componentes de la vista
				currentHolder = (VerseCursorAdapter.ViewHolder) view.getTag();
				TextView texto = currentHolder.text;
				TextView verseNumber = currentHolder.verse;
				final TextView numberChapter = currentHolder.chapter;
				final TextView nameBook = currentHolder.book;
				TextView notes = currentHolder.comment;
				TextView citation = currentHolder.extra;
				ImageView rowMenuIcon = currentHolder.menuIcon;
				ImageView shareFb = currentHolder.shareIcon;

				final String chaptersTxt = numberChapter.getText().toString();
				final String verseNumStr = verseNumber.getText().toString();
				// The verse is reformatted for AppState.textFormat, read from preferences in
				// onCreate, and the same formatted copy feeds the Facebook share text.
				final String textCopy = helper.formatVerse(texto.getText().toString(), AppState.textFormat);
				
				// Versiculo esta resaltado con la devocional del dia
				String markValue = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
				
				// These parses expect the bound chapter and verse views to hold plain integers,
				// which they do before the colon is added to the chapter a few lines down.
				final int chapterNum = Integer.parseInt(chaptersTxt);
				final int verseNum = Integer.parseInt(verseNumStr);
				final int bookNum = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
				// db converts the cursor's libro value for the commentary and quote lookups, while
				// bookNum itself goes to openChapter and the chapter count.
				final int bookId = db.getBookNumber(bookNum);
				final String bookName = db.getBookName(bookNum);

				texto.setText(Html.fromHtml(textCopy));
				nameBook.setText(bookName);
				// The trailing colon added here is what onContextItemSelected strips before
				// parsing the chapter.
				numberChapter.setText(String.format("%s:", chaptersTxt));

				// A non-zero mark is a color code turned into a color through getColorName and
				// getColorValue; when the modType preference is 2, the icons and reference texts
				// are recolored as well.
				if (!markValue.equals("0")) {
					view.setBackgroundColor(helper.getColorValue(context, helper.getColorName(Integer.parseInt(markValue))));
					if (prefs.getInt("modType", 1) == 2) {
						shareFb.setColorFilter(context.getResources().getColor(R.color.njustThanksg));
						rowMenuIcon.setColorFilter(context.getResources().getColor(R.color.oamuwrPerishe));
						numberChapter.setTextColor(context.getResources().getColor(R.color.oamuwrPerishe));
						verseNumber.setTextColor(context.getResources().getColor(R.color.oamuwrPerishe));
						nameBook.setTextColor(context.getResources().getColor(R.color.oamuwrPerishe));
					}
				} else{
					// Unmarked rows always get unmarkedColor. onCreateContextMenu compares the
					// background against this color to pick the mark title, and the mark action
					// reads it as the prior color.
					view.setBackgroundColor(unmarkedColor);
					shareFb.setColorFilter(context.getResources().getColor(R.color.ualmondCorrupt));
					rowMenuIcon.setColorFilter(context.getResources().getColor(R.color.ltalebeMted));
					numberChapter.setTextColor(context.getResources().getColor(R.color.njustThanksg));
					verseNumber.setTextColor(context.getResources().getColor(R.color.njustThanksg));
					nameBook.setTextColor(context.getResources().getColor(R.color.njustThanksg));
				}
				
				// Both branches set the typeface because list rows are recycled, and a reused view
				// would otherwise keep the italics from an earlier row.
				if (bis.equals("1")) {
					// Italic text
					texto.setTypeface(null, Typeface.ITALIC);
				} else {
					texto.setTypeface(null, Typeface.NORMAL);
				}
				
				String commentary;
				// This string resource acts as a switch: "1" looks up commentary for the verse in
				// db; any other value, or a null result, hides the view and clears its text so a
				// recycled row shows nothing stale.
				if (getResources().getString(R.string.pkingsJerem).equals("1")) {
						commentary = db.getComment(bookId, chapterNum, verseNum);
						if (commentary != null) {
							notes.setVisibility(View.VISIBLE);
							notes.setText(Html.fromHtml(commentary));
						} else {
							notes.setVisibility(View.GONE);
							notes.setText("");
						}
				} else {
					notes.setVisibility(View.GONE);
					notes.setText("");
				}
		
				String quote;
				if (getResources().getString(R.string.rarchitZoka).equals("1")) {
					// The stored quote may hold several parts separated by "|", and only the first
					// is shown, wrapped in quotation marks; for example a stored value a|b
					// displays as "a".
					quote = db.getNote(bookId, chapterNum, verseNum);
					if (quote != null) {
						citation.setVisibility(View.VISIBLE);
						String[] quotes = quote.split("\\|");
						citation.setText(String.format("\"%s\"", quotes[0]));
					} else {
						citation.setVisibility(View.GONE);
						citation.setText("");
					}
				} else {
					citation.setVisibility(View.GONE);
				}
		
				view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						// Tapping a row opens the chapter at this verse, passing the chapter count
						// and the source tag "Note".
						helper.openChapter(context, bookName, chapterNum, bookNum, verseNum,
								db.getChapterCount(bookNum), 0, "Note");
                    }
                });
				
				rowMenuIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The request travels up to the list registered for context menus, so the
						// menu receives the row's AdapterContextMenuInfo just as it does on a
						// long-press.
						openContextMenu(v);
					}
				});

				// Shares this row's verse through the Facebook dialog directly, without the menu,
				// using values captured when the row was drawn.
				shareFb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Facebook
						String msgFb = helper.buildShareText(context, "FB", bookName, chaptersTxt, verseNumStr, textCopy);
						analytics.logEvent(context, "Verse", "Menu", "Facebook");
						ShareLinkContent content = new ShareLinkContent.Builder()
								.setQuote(msgFb)
								.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
										+ "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
								.build();
						ShareDialog fbShare = new ShareDialog(NotesActivity.this);
						fbShare.show(content);
					}
				});
				
				return view;
	            }
	        };
	        
		// Registrar menu contextual
        registerForContextMenu(listView);
        // Establecer adapter inicial
        listView.setAdapter(adapter);
		// Marks the clicked list item as selected.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
				v.setSelected(true);
			}
		});

		if (verseIndex != 0) {

			// Posting waits until the list has laid out before jumping; verseIndex is a list
			// position, so the header counts as position 0.
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(verseIndex);
				}
			});
		}

	}

	// ==============================================================================================
	// MENU CONTEXTUAL DE CADA VERSO
	// ==============================================================================================

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
       	// Inflates the full menu, then hides or retitles items to suit the pressed row.
       	getMenuInflater().inflate(R.menu.thirty_arrived, menu);
		
		MenuItem fav = menu.findItem(R.id.fav);
		MenuItem mark = menu.findItem(R.id.mark);
		MenuItem whats = menu.findItem(R.id.whats);
		MenuItem notas = menu.findItem(R.id.note);
		MenuItem copyc = menu.findItem(R.id.copycom);
		MenuItem listen = menu.findItem(R.id.listen);

		// Uses the row's holder so the checks below see the texts as displayed.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout selected = (LinearLayout)info.targetView;
		VerseCursorAdapter.ViewHolder selectedHolder = (VerseCursorAdapter.ViewHolder)selected.getTag();
		TextView notes = selectedHolder.comment;
		TextView cita = selectedHolder.extra;
       	String id = String.valueOf(info.id);
       	String notesTxt = String.valueOf(notes.getText());
       	String citationTxt = String.valueOf(cita.getText());

		// The listen item is always hidden on this screen.
		listen.setVisible(false);

		// Mostrar segun configuracion de branding
		if (getResources().getString(R.string.pkingsJerem).equals("0")) {
			copyc.setVisible(false);
		}

		// Ocultar si no esta guardado
		if (notesTxt.equals("") || notesTxt.contentEquals(context.getResources().getText(R.string.dvesseProst))) {
			// Copying notes is offered only when the row has commentary text and that text differs
			// from the copied-message string.
			copyc.setVisible(false);
		}
		
		// Mostrar segun configuracion de branding
		if (getResources().getString(R.string.rarchitZoka).equals("0")) {
			// Hidden when the quote flag is "0"; otherwise a row showing a quote gets the
			// alternate note title and the extra item 7777, which onContextItemSelected copies.
			notas.setVisible(false);
		} else {
			if (!citationTxt.equals("")) {
				notas.setTitle(getResources().getText(R.string.jdaintBeaut));
				// Added in group 0 with id 7777 and order 9.
				menu.add(0, 7777, 9, context.getResources().getText(R.string.gstoreIrdym));
			}
		}

		// Mostrar si esta instalado Whatsapp
		whats.setVisible(helper.isWhatsAppInstalled(context));
		
		// The favorite item switches to its other wording when db already lists this id as a
		// favorite.
		if (db.isFavorite(id)) {
			fav.setTitle(getResources().getText(R.string.mseventySearch));
		}
		
		// Cambiar titulo marcado de versiculo
		// A background equal to unmarkedColor means the row is unmarked, as set in getView.
		if (((ColorDrawable)selected.getBackground()).getColor() == unmarkedColor) {
			mark.setTitle(getResources().getText(R.string.frevelatWatcher));
		} else {
			mark.setTitle(getResources().getText(R.string.rcloudShamef));
		}

	}
	

	// ==============================================================================================
	// *** Menu legacy
	// ==============================================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group dividers are enabled before inflating, so separators show between the menu groups.
		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.ubysm_purpose, menu);
		MenuItem notes = menu.findItem(R.id.menu_notes);
		MenuItem storeItem = menu.findItem(R.id.menu_store);
		MenuItem video = menu.findItem(R.id.menu_video);

		// Store and video items appear only when helper reports their sections enabled; the notes
		// item is always hidden here.
		if (!helper.isSectionEnabled(context, "str")) {
			storeItem.setVisible(false);
		}

		if (!helper.isSectionEnabled(context, "vid")) {
			video.setVisible(false);
		}

		notes.setVisible(false);

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A pending delayed message is removed so it cannot run after the activity is gone.
		if (handler != null && pendingToast != null) {
			handler.removeCallbacks(pendingToast);
		}

		// Destruir objetos
		if (adapter != null) {
			// The cursor is detached from the adapter, then the held cursor is closed and the
			// adapter is removed from the list.
			adapter.swapCursor(null);
		}
	
		if (cursor != null) {
			cursor.close();
		}

		if (listView != null) {
			listView.setAdapter(null);
		}

		if (currentHolder != null) {
			currentHolder = null;
		}

		// close runs only if this activity showed a note dialog.
		if (noteModalOpened) {
			NoteModal.zconductFulfil.close();
		}

		// Bottom sheet
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

	}
	
	// ==============================================================================================
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Set received intent
		setIntent(intent);
		
		// setIntent above makes getIntent return the new intent, both here and in any later call.
		final Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// Key nwhetherItham: a value of 0, or no value, does nothing; any other value reloads
			// the list and queues a message, with 1 choosing one text and every other value the
			// second.
			int i = extras.getInt("nwhetherItham");
			if(i != 0) {
				LoaderManager.getInstance(host).restartLoader(112, null, this);
				final int msg;
				if (i == 1) {
					msg = R.string.acaptiOhmcs;
				} else {
					msg = R.string.zmedebaCharge;
				}

				// Iniciar objeto Handler para mostrar mensaje despues de un periodo de tiempo
				handler.postDelayed(pendingToast = new Runnable() {
					// Runs 300 ms after posting unless onPause or onDestroy removes it first.
					public void run() {
						helper.showMessage(context, rootView, String.valueOf(getResources().getText(msg)), "LONG", 0);
					}
				}, 300);
			}
		}
	}

	// ==============================================================================================

	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
		 	// Branches that set intent fall through to the single startActivity at the end; store
		 	// and video open their sections and return at once, and the up button goes to
		 	// onBackPressed and then the base class.
		 	int id = item.getItemId();
		 	Intent intent = null;

		 	if (id == R.id.menu_fav) {
		 		if (analytics != null) {
		 			analytics.logEvent(context, "Note menu", "Click", "Favorites");
		 		}
		 		intent = new Intent(this, NumberYahwehs.class);
	        } else if (id == R.id.menu_high) {
				if (analytics != null) {
					analytics.logEvent(context, "Note menu", "Click", "Marked");
				}
				intent = new Intent(this, PromiseDesert.class);
			} else if (id == R.id.menu_feedback) {
				if (analytics != null) {
					analytics.logEvent(context, "Note menu", "Click", "Feedback");
				}
				// Feedback is sent as an email-type message through a chooser, with the recipient
				// from a string resource and a subject that ends with the package name.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				String[] adds = {getResources().getString(R.string.xycfwHungr)};
				sharingIntent.putExtra(Intent.EXTRA_EMAIL, adds);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.hcleanneNeithe)
						+ ": " + getPackageName());
				sharingIntent.setType("message/rfc822");
				intent = Intent.createChooser(sharingIntent, getResources().getString(R.string.lugoreSpring));
			} else if (id == R.id.menu_settings) {
				if (analytics != null) {
					analytics.logEvent(context, "Note menu", "Click", "Settings");
				}
				intent = new Intent(this, SettingsActivity.class);
	        } else if (id == R.id.menu_store) {
				if (analytics != null) {
					analytics.logEvent(context, "Note menu", "Click", "Store");
				}
				 helper.openSection(context, "str");
				 return true;
			} else if (id == R.id.menu_video) {
				if (analytics != null) {
					analytics.logEvent(context, "Note menu", "Click", "Video");
				}
				helper.openSection(context, "vid");
				return true;
			} else if (id == R.id.menu_ads) {
				if (analytics != null) {
					analytics.logEvent(context, "Note menu", "Click", "Remove ads");
				}
				// The remove-ads screen opens only when both string resources are non-empty;
				// otherwise the tap is consumed with no action.
				if (context.getResources().getString(R.string.fxvdmeSouth).equals("") ||
                        context.getResources().getString(R.string.bgedaliaMisery).equals("")) {
					return true;
				}
				intent = new Intent(this, SubscriptionActivity.class);
			} else if (id == R.id.menu_home) {
				// Tracking home intent
				if (analytics != null) {
					analytics.logEvent(context, "Note menu", "Click", "Home");
				}
				intent = new Intent(this, MainActivity.class);
			} else if (id == android.R.id.home) {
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

			// Each pause drops any pending message and closes the sheet, the same cleanup
			// onDestroy does, so a sheet does not outlive leaving the screen.
			if (handler != null && pendingToast != null) {
				handler.removeCallbacks(pendingToast);
			}

			// Bottom sheet
			if (bottomSheet != null) {
				bottomSheet.dismiss();
				bottomSheet.cancel();
				bottomSheet = null;
			}
		}

	// ==============================================================================================
	
	@Override
	public void onResume() {
		super.onResume();

		// The font preference is appended after "1." to form the scale, so fontSize 2 gives 1.2
		// and fontSize 15 gives 1.15; Float.parseFloat accepts the trailing f.
		final String fontSizeString = "1." + fontSize + "f";
		float scaleFactor = Float.parseFloat(fontSizeString);
		helper.applyFontScale(this, getResources().getConfiguration(), scaleFactor);

		// The ExtraData preference is reset to an empty string on every resume.
		prefs.edit().putString("ExtraData", "").apply();
	}
	
    @Override
  	public void onStop() {
  	  super.onStop();
  	}

	// ==============================================================================================
	//                                         BottomSheet
	// ==============================================================================================

	public void showVerseSheet(final String id, final int position, final int colorPrior, final String verseNumber, final String verse, final String bookName, final int chapter, final int bookId) {
        // The verse details go to preferences because sheet buttons call zfortreSaving with
        // only the clicked view, and it reads them back from these keys.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
				// Shared preferences
				SharedPreferences.Editor editor = prefs.edit();
				// These keys must match the ones zfortreSaving reads back; the stored position is
				// the list position, which includes the header.
				editor.putString("ver_id_color", id);
				editor.putInt("ver_position_color", position);
				editor.putInt("ver_prior_color", colorPrior);
				editor.putInt("ver_capitulo", chapter);
				editor.putInt("ver_id_libro", bookId);
				editor.putString("dbecauAngelber", verseNumber);
				editor.putString("ver_text", verse);
				editor.putString("ver_nombre_libro", bookName);
				editor.apply();

				// LayoutId
				int layoutId;
				// Devices at Lollipop or later get one sheet layout and older ones get the other.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					layoutId = R.layout.benja_father;
				} else {
					layoutId = R.layout.wonder_darkne;
				}

                // BottomSheet layout
                View bottomSheetLayout = getLayoutInflater().inflate(layoutId, null);

				// A new dialog is made on each call and kept in bottomSheet, so zfortreSaving,
				// onPause and onDestroy can close it.
				bottomSheet = new BottomSheetDialog(NotesActivity.this);
				bottomSheet.setContentView(bottomSheetLayout);
                // Only show while the activity is still active
                if (host != null && !host.isFinishing()) {
					bottomSheet.show();
                }

            }
        });
    }

	// CURSOR LOADER
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// Hide empty spinner
		loadingLayout.setVisibility(View.INVISIBLE);

		// The spinner is hidden before this check, so it also disappears when the data is null or
		// already closed and the method returns early.
		if (data == null || data.isClosed()) {
			return;
		}

		// Swap the new cursor in
		adapter.swapCursor(data);

		// No notes found
		if (data.getCount() == 0) {
			// An empty result shows a long message instead of any rows.
			helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.oanointDidrac)), "LONG", 0);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Release the current cursor
		if (adapter != null) {
			// swapCursor returns the previous cursor, which is closed here because the adapter no
			// longer uses it.
			Cursor cursor = adapter.swapCursor(null);
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Click handler for the bottom sheet buttons, where the tapped view's id selects the action.
	 * The sheet is closed first, and the verse details come from the preferences written by
	 * showVerseSheet, with fallback defaults when a key is missing.
	 */
	public void zfortreSaving(View view) {
        if(bottomSheet != null){
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
        }

		final String id = prefs.getString("ver_id_color", "1");
		final String verseNumber = prefs.getString("dbecauAngelber", "1");
		final String verse = prefs.getString("ver_text", "");
		final String bookName = prefs.getString("ver_nombre_libro", "");
		final int position = prefs.getInt("ver_position_color", 0);
		final int colorPrior = prefs.getInt("ver_prior_color", unmarkedColor);
		final int chapter = prefs.getInt("ver_capitulo", 0);
		final int bookId = prefs.getInt("ver_id_libro", 0);

		// The row view is found by the stored list position so its background can be animated to
		// the chosen color.
		View selectedView = helper.getViewByPosition(position, listView);

		// Built from the stored chapter and verse for the share branch further down.
		String messageOtherNet = helper.buildShareText(context, "Other", bookName, String.valueOf(chapter), verseNumber, verse);

		int viewId = view.getId();

		// Set highlight color
		if (viewId == R.id.gray) {
			// Every color button follows this pattern: getColorCode gives the value that
			// db.setMark saves; on true the row fades from its prior color to the new one over 300
			// ms and a message shows, on false it fades from the new color back to the prior one.
			if (db.setMark(id, helper.getColorCode("wpatientQxp"))) {
				helper.animateBackground(context, selectedView, colorPrior, helper.getColorValue(context, "wpatientQxp"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
			} else {
				helper.animateBackground(context, selectedView, helper.getColorValue(context, "wpatientQxp"), colorPrior, 300, 0);
			}

		} else if (viewId == R.id.blue) {
			if (db.setMark(id, helper.getColorCode("sgrzwSapph"))) {
				helper.animateBackground(context, selectedView, colorPrior, helper.getColorValue(context, "sgrzwSapph"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
			} else {
				helper.animateBackground(context, selectedView, helper.getColorValue(context, "sgrzwSapph"), colorPrior, 300, 0);
			}

		} else if (viewId == R.id.pink) {
			if (db.setMark(id, helper.getColorCode("qsafelPlanks"))) {
				helper.animateBackground(context, selectedView, colorPrior, helper.getColorValue(context, "qsafelPlanks"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
			} else {
				helper.animateBackground(context, selectedView, helper.getColorValue(context, "qsafelPlanks"), colorPrior, 300, 0);
			}

		} else if (viewId == R.id.skyblue) {
			if (db.setMark(id, helper.getColorCode("ojehoiQuarry"))) {
				helper.animateBackground(context, selectedView, colorPrior, helper.getColorValue(context, "ojehoiQuarry"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
			} else {
				helper.animateBackground(context, selectedView, helper.getColorValue(context, "ojehoiQuarry"), colorPrior, 300, 0);
			}

		} else if (viewId == R.id.marineblue) {
			if (db.setMark(id, helper.getColorCode("ifortiEitd"))) {
				helper.animateBackground(context, selectedView, colorPrior, helper.getColorValue(context, "ifortiEitd"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
			} else {
				helper.animateBackground(context, selectedView, helper.getColorValue(context, "ifortiEitd"), colorPrior, 300, 0);
			}

		} else if (viewId == R.id.yellow) {
			if (db.setMark(id, helper.getColorCode("nxayiPebfx"))) {
				helper.animateBackground(context, selectedView, colorPrior, helper.getColorValue(context, "nxayiPebfx"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
			} else {
				helper.animateBackground(context, selectedView, helper.getColorValue(context, "nxayiPebfx"), colorPrior, 300, 0);
			}

		} else if (viewId == R.id.orange) {
			if (db.setMark(id, helper.getColorCode("vlacksDonke"))) {
				helper.animateBackground(context, selectedView, colorPrior, helper.getColorValue(context, "vlacksDonke"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
			} else {
				helper.animateBackground(context, selectedView, helper.getColorValue(context, "vlacksDonke"), colorPrior, 300, 0);
			}

		} else if (viewId == R.id.violet) {
			if (db.setMark(id, helper.getColorCode("tmarrieBread"))) {
				helper.animateBackground(context, selectedView, colorPrior, helper.getColorValue(context, "tmarrieBread"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
			} else {
				helper.animateBackground(context, selectedView, helper.getColorValue(context, "tmarrieBread"), colorPrior, 300, 0);
			}

		} else if (viewId == R.id.green) {
			if (db.setMark(id, helper.getColorCode("bcbywnFollowe"))) {
				helper.animateBackground(context, selectedView, colorPrior, helper.getColorValue(context, "bcbywnFollowe"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
			} else {
				helper.animateBackground(context, selectedView, helper.getColorValue(context, "bcbywnFollowe"), colorPrior, 300, 0);
			}

		} else if (viewId == R.id.brown) {
			if (db.setMark(id, helper.getColorCode("potherFallen"))) {
				helper.animateBackground(context, selectedView, colorPrior, helper.getColorValue(context, "potherFallen"), 300, 0);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.mtenthTqre)), "SHORT", 3);
			} else {
				helper.animateBackground(context, selectedView, helper.getColorValue(context, "potherFallen"), colorPrior, 300, 0);
			}

		} else if (viewId == R.id.yrebukReading) {
			// Favorite verse
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
			}
			// Same toggle and messages as the context menu's favorite item; the loader restart at
			// the end of this method reloads the list.
			if (db.toggleFavorite(id)) {
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gforestShow)), "SHORT", 1);
			} else {
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wscribeMaaseia)), "SHORT", 1);
			}

		} else if (viewId == R.id.hwzoGuhym) {
			// Notes
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
			}
			// Opens the note dialog for the stored id and sets the flag onDestroy checks.
			NoteModal.zconductFulfil.show(context, Integer.parseInt(id), 2);
			noteModalOpened = true;

		} else if (viewId == R.id.dcomfoFurrow) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Menu", "Copy");
			}
			ClipboardManager verseClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (verseClipboard != null) {
				// Copies only the stored verse text, unlike the context menu copy, which uses the
				// full share text.
				verseClipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verse));
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dvesseProst)), "SHORT", 0);
			}

		} else if (viewId == R.id.rfleeceHdosr) {
			// Share
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Menu", "Share");
			}
			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vvillaAtwqr));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, messageOtherNet);
			sharingIntent.setType("text/plain");
			// Sends the Other share text through the system chooser, as the context menu's share
			// item does.
			startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.gishmaSeen)));

		} else if (viewId == R.id.ipatterAns) {
			// Share as img
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Menu", "Share as img");
			}
			// Uses the stored book id and chapter, because the row's cursor is not at hand here.
			helper.shareAsImage(context, "Verse", db.getChapterCount(bookId), verse, bookName, verseNumber, chapter, bookId, helper.getRandomBackgroundId(context));
		}

		// Marks the tapped sheet button as selected.
		view.setSelected(true);

		// Reloads the notes so the marks and favorites that getView draws match the database.
		LoaderManager.getInstance(host).restartLoader(112, null, this);

	}

}
