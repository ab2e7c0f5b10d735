/*
 * Serves read-only Bible data through content URIs: the constructor maps each path segment to an
 * integer code with a UriMatcher, and query switches on that code to call the matching
 * BibleDatabase read. onCreate fetches the shared database. query reopens the database if it is
 * closed and reloads splitIndex from a string resource on every call, so the old and new book
 * lists always use the current resource value. Insert, update, delete and getType do nothing.
 * getInstance builds its own lazily created singleton, apart from any instance the system creates,
 * and onCreate is never called on it, so its database stays null.
 */
package bible.offline.components;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import bible.offline.BibleApp;
import bible.offline.R;

import helper.BibleDatabase;

public class BibleProvider extends ContentProvider {

    public final String authority = "bible.offline";
    public final String baseUri = "content://bible.offline";
    public final Uri booksUri = Uri.parse(baseUri + "/books");
    public final Uri chapsUri = Uri.parse(baseUri + "/chaps");
    public final Uri versUri = Uri.parse(baseUri + "/vers");
    public final Uri favsUri = Uri.parse(baseUri + "/favs");
    public final Uri notsUri = Uri.parse(baseUri + "/nots");
    public final Uri highUri = Uri.parse(baseUri + "/high");
    public final Uri booksOldUri = Uri.parse(baseUri + "/books_old");
    public final Uri booksNewUri = Uri.parse(baseUri + "/books_new");

    /**
     * Static, so it is shared by every provider instance. It is passed as the end bound for
     * old-testament books, and splitIndex + 1 is passed as the start bound for new-testament
     * books.
     */
    public static int splitIndex; // Index of the book to split books into old and new categories

    private static BibleProvider instance = null;
    private final UriMatcher uriMatcher;


    public static synchronized BibleProvider getInstance() {
        if (instance == null)
            instance = new BibleProvider();
        return instance;
    }

    /**
     * The codes must match the case labels in query. "high" takes 8 because 6 and 7 belong to the
     * old and new book lists.
     */
    public BibleProvider() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "books", 1);
        uriMatcher.addURI(authority, "chaps", 2);
        uriMatcher.addURI(authority, "vers", 3);
        uriMatcher.addURI(authority, "favs", 4);
        uriMatcher.addURI(authority, "nots", 5);
        uriMatcher.addURI(authority, "high", 8);
        uriMatcher.addURI(authority, "books_old", 6);
        uriMatcher.addURI(authority, "books_new", 7);
    }


    // Database instance
    BibleDatabase database;

    @Override
    public boolean onCreate() {
        // Create database object
        database = BibleDatabase.getInstance( getContext() );

        return true;

    }

    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
        // -1 if the URI does not match
        int id = uriMatcher.match(uri);

        // Integer.parseInt throws NumberFormatException if the resource text is not a plain
        // integer, and that happens before any URI check.
        splitIndex = Integer.parseInt( BibleApp.getInstance().getString(R.string.xmatteChrist) );

        // Check if database is open
        if ( database!= null && !database.isOpen() ) {
            database.open();
        }

        if (database != null) {
            return switch (id) {
                case 1 -> //  books
                        database.getBooks(0, 100);
                case 2 -> //  chapters
                        database.getChapters(Integer.parseInt(sortOrder));
                case 3 -> //  verses
                        database.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                case 4 -> // Favorites
                        database.getFavorites();
                case 5 -> // Notes
                        database.getNotes();

                case 6 -> // Old testament books
                        database.getBooks(0, splitIndex);
                case 7 -> // New testament books
                        database.getBooks(splitIndex + 1, 100);
                case 8 -> // Highlighted verses
                        database.getHighlights();
                // An unmatched URI makes match return -1, which falls through to null.
                default -> null;
            };
        }
        // Reached when onCreate never ran, as with the object returned by getInstance.
        return null;
    }

    // Empty implementations of other methods
    @Override
    public String getType( Uri uri ) {
        return null;
    }

    @Override
    public Uri insert( Uri uri, ContentValues values ) {
        return null;
    }

    @Override
    public int delete( Uri uri, String selection, String[] selectionArgs ) {
        return 0;
    }

    @Override
    public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
        return 0;
    }

}
