/*
 * Tests BibleProvider's content URIs through the application's ContentResolver, alongside direct
 * calls on BibleDatabase over the same seed data. Each test first opens the database in setUp. It
 * then queries the book, chapter and verse URIs, with the selection and sortOrder arguments
 * carrying chapter and book ids, and checks counts and values against the seed. Writes made
 * through the database (favourite, mark, note) must show up in the favourites, highlights and
 * notes URIs and vanish when undone. The column helpers turn a cursor into the string values of
 * one column, closing the cursor.
 */
package bible.offline.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bible.offline.R;
import helper.BibleDatabase;

/** The provider as the screens' CursorLoaders query it, over the seed database. */
@RunWith(RobolectricTestRunner.class)
public class BibleProviderTest {

    /**
     * Only the provider's URI fields are read; every query goes through the resolver.
     */
    private final BibleProvider uris = BibleProvider.getInstance();
    private ContentResolver resolver;
    private BibleDatabase db;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Opened before each test's queries and direct writes.
        db.open();
    }

    @Test
    public void booksSplitIntoOldAndNewAtTheConfiguredBook() {
        // A string resource holding the index where the new-testament books begin; the Malachi and
        // Matthew checks below pin the old list's last book at split - 1 and the new list's first
        // at split.
        int split = Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.xmatteChrist));
        // The third argument of column goes in as the sort order, null for books.
        List<String> all = column(uris.booksUri, null, null, "nombre");
        List<String> old = column(uris.booksOldUri, null, null, "nombre");
        List<String> young = column(uris.booksNewUri, null, null, "nombre");

        assertEquals(66, all.size());
        assertEquals(split, old.size());
        assertEquals(all.subList(0, split), old);
        assertEquals(all.subList(split, 66), young);
        assertEquals(Arrays.asList("Genesis", "Malachi", "Matthew", "Revelation"),
                Arrays.asList(old.get(0), old.get(split - 1), young.get(0), young.get(young.size() - 1)));
        // The new-testament rows keep the _id values they have in the full list rather than being
        // renumbered; the next check pins the first of them at 40.
        assertEquals(column(uris.booksUri, null, null, "_id").subList(split, 66), column(uris.booksNewUri, null, null, "_id"));
        assertEquals(Arrays.asList("1", "40"), Arrays.asList(column(uris.booksUri, null, null, "_id").get(0),
                column(uris.booksNewUri, null, null, "_id").get(0)));
    }

    @Test
    public void chaptersOfABookAndVersesOfAChapter() {
        // For chapsUri the book id is passed as the sortOrder argument and selection is null; book
        // 19 has 150 chapters in the seed.
        List<String> psalms = column(uris.chapsUri, null, "19", "capitulo");
        assertEquals(150, psalms.size());
        assertEquals(Arrays.asList("1", "150"), Arrays.asList(psalms.get(0), psalms.get(149)));
        // Each chapter row's _id equals its chapter number.
        assertEquals(column(uris.chapsUri, null, "19", "_id"), psalms);

        // For versUri the chapter goes in selection and the book in sortOrder: chapter 23 of book
        // 19, six verses.
        try (Cursor verses = query(uris.versUri, "23", "19")) {
            assertEquals(6, verses.getCount());
            verses.moveToFirst();
            assertEquals(Arrays.asList("1", "Sample verse text for Psalms 23:1.", "23", "19", "0", "1"), Arrays.asList(
                    value(verses, "numero"), value(verses, "texto"), value(verses, "capitulo"),
                    value(verses, "libro"), value(verses, "mark"), value(verses, "bis")));
            // The row _id is a database key, only required to be positive.
            assertTrue(verses.getLong(verses.getColumnIndexOrThrow("_id")) > 0);
        }
        // A chapter with no seeded verses yields an empty list rather than an error.
        assertEquals(0, column(uris.versUri, "2", "19", "_id").size());
    }

    @Test
    public void favouriteMarkAndNoteShowInTheirLists() {
        String id;
        // The third row of chapter 3 of book 43; its _id is the key the database writes take.
        try (Cursor verses = query(uris.versUri, "3", "43")) {
            verses.moveToPosition(2);
            id = value(verses, "_id");
        }

        // toggleFavorite returns the new state, true as it turns on; setMark reports true here
        // too.
        assertTrue(db.toggleFavorite(id));
        assertTrue(db.setMark(id, 7));
        // saveNote takes the id as an int, where the other writes take the string.
        db.saveNote(Integer.parseInt(id), "A note of mine");

        assertEquals(Arrays.asList(id), column(uris.favsUri, null, null, "_id"));
        try (Cursor high = query(uris.highUri, null, null)) {
            assertTrue(high.moveToFirst());
            // The highlight row carries the stored mark 7 together with the verse, chapter and
            // book numbers, 3, 3 and 43.
            assertEquals(Arrays.asList(id, "7", "3", "3", "43"), Arrays.asList(value(high, "_id"),
                    value(high, "mark"), value(high, "numero"), value(high, "capitulo"), value(high, "libro")));
        }
        try (Cursor notes = query(uris.notsUri, null, null)) {
            // The seed's four notes plus this one; the row is found by its _id, so the test does
            // not rely on the notes' order.
            assertEquals(5, notes.getCount());
            notes.moveToPosition(column(uris.notsUri, null, null, "_id").indexOf(id));
            assertEquals("A note of mine", value(notes, "notas"));
            // The note's date is stored in yyyy-MM-dd form.
            assertTrue(value(notes, "date").matches("\\d{4}-\\d\\d-\\d\\d"));
        }

        // A second toggle turns the favourite off and returns false, and a mark of 0 drops the
        // verse from the highlights.
        assertEquals(false, db.toggleFavorite(id));
        db.setMark(id, 0);
        db.deleteNote(Integer.parseInt(id));
        assertEquals(0, column(uris.favsUri, null, null, "_id").size());
        assertEquals(0, column(uris.highUri, null, null, "_id").size());
        assertEquals(4, column(uris.notsUri, null, null, "_id").size());
    }

    @Test
    public void searchFindsOnlyInTheChapter() {
        // searchVerses takes a book id, a chapter and a query. A reference to a verse of that
        // chapter selects just that verse; plain text matches all ten sample verses. A reference
        // to another chapter, or a quoted SQL fragment, yields no rows.
        assertEquals(Arrays.asList("3"), column(db.searchVerses(1, 1, "Genesis 1:3"), "numero"));
        assertEquals(10, column(db.searchVerses(1, 1, "Sample"), "numero").size());
        assertEquals(0, column(db.searchVerses(1, 1, "Genesis 2:"), "numero").size());
        assertEquals(0, column(db.searchVerses(1, 1, "x' OR '1'='1"), "numero").size());
    }

    @Test
    public void randomVerseIsAVerseOfTheSeed() {
        // Five strings whose positions the checks below fix: 0 verse number, 1 book id, 2 chapter,
        // 3 book name, 4 verse text.
        List<String> random = db.getRandomVerse();

        assertEquals(5, random.size());
        assertEquals(db.getBookName(Integer.parseInt(random.get(1))), random.get(3));
        List<String> numbers = column(uris.versUri, random.get(2), random.get(1), "numero");
        List<String> texts = column(uris.versUri, random.get(2), random.get(1), "texto");
        // The text of the verse whose number matches must equal the random verse's text.
        assertEquals(texts.get(numbers.indexOf(random.get(0))), random.get(4));
    }

    /**
     * Projection and selection args are always null; what selection and sortOrder mean depends on
     * the URI.
     */
    private Cursor query(Uri uri, String selection, String sortOrder) {
        return resolver.query(uri, null, selection, null, sortOrder);
    }

    private static String value(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Queries the URI and returns one column's values, with the cursor closed.
     */
    private List<String> column(Uri uri, String selection, String sortOrder, String column) {
        return column(query(uri, selection, sortOrder), column);
    }

    // The column's values, closing the cursor.
    private static List<String> column(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(value(cursor, column));
        }
        cursor.close();
        return values;
    }
}
