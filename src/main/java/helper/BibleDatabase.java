package helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The Bible database. It is created from the seed asset "bible.sql", whose statements each end
 * with a semicolon at the end of a line. Verse ids are the keys of marks, favourites and notes.
 */
public class BibleDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bible.db";
    private static final int DATABASE_VERSION = 1;
    private static final String SEED = "bible.sql";

    // Columns of every verse list: the verse row, its book name and its user note if any.
    private static final String VERSE_LIST = "SELECT v._id, v.libro, v.capitulo, v.numero, v.texto, v.mark, v.bis, b.nombre, n.notas, n.date"
            + " FROM verses v JOIN books b ON b._id = v.libro LEFT JOIN notes n ON n._id = v._id";
    private static final String VERSE_ORDER = " ORDER BY v.libro, v.capitulo, v.numero";

    private static BibleDatabase instance;

    private final Context context;
    private SQLiteDatabase db;

    // One per application: a new application (as each Robolectric test starts) gets its own.
    public static synchronized BibleDatabase getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new BibleDatabase(context.getApplicationContext());
        return instance;
    }

    private BibleDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(SEED), StandardCharsets.UTF_8))) {
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("--"))
                    continue;
                statement.append(line).append('\n');
                if (trimmed.endsWith(";")) {
                    database.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read the seed " + SEED, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public synchronized void open() {
        db = getWritableDatabase();
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    // Books whose number lies between from and to, both included.
    public Cursor getBooks(int from, int to) {
        return db.rawQuery("SELECT _id, nombre, abrev, capitulos FROM books WHERE _id BETWEEN ? AND ? ORDER BY _id",
                new String[]{String.valueOf(from), String.valueOf(to)});
    }

    // Chapters 1..chapter count of a book, as `_id` and `capitulo`.
    public Cursor getChapters(int book) {
        return db.rawQuery("SELECT n AS _id, CAST(n AS TEXT) AS capitulo FROM numbers"
                        + " WHERE n <= (SELECT capitulos FROM books WHERE _id = ?) ORDER BY n",
                new String[]{String.valueOf(book)});
    }

    public Cursor getVerses(int book, int chapter) {
        return db.rawQuery(VERSE_LIST + " WHERE v.libro = ? AND v.capitulo = ?" + VERSE_ORDER,
                new String[]{String.valueOf(book), String.valueOf(chapter)});
    }

    // Verses of a chapter whose text contains the query.
    public Cursor searchVerses(int book, int chapter, String query) {
        return db.rawQuery(VERSE_LIST + " WHERE v.libro = ? AND v.capitulo = ? AND v.texto LIKE ?" + VERSE_ORDER,
                new String[]{String.valueOf(book), String.valueOf(chapter), "%" + query + "%"});
    }

    public Cursor getFavorites() {
        return db.rawQuery(VERSE_LIST + " WHERE v.fav = 1" + VERSE_ORDER, null);
    }

    public Cursor getHighlights() {
        return db.rawQuery(VERSE_LIST + " WHERE v.mark <> '0'" + VERSE_ORDER, null);
    }

    public Cursor getNotes() {
        return db.rawQuery(VERSE_LIST + " WHERE n._id IS NOT NULL" + VERSE_ORDER, null);
    }

    // A random verse as [verse number, book id, chapter, book name, text]; empty when none.
    public ArrayList<String> getRandomVerse() {
        ArrayList<String> verse = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT v.numero, v.libro, v.capitulo, b.nombre, v.texto FROM verses v"
                + " JOIN books b ON b._id = v.libro ORDER BY RANDOM() LIMIT 1", null);
        if (cursor.moveToFirst()) {
            for (int i = 0; i < 5; i++)
                verse.add(cursor.getString(i));
        }
        cursor.close();
        return verse;
    }

    public int getChapterCount(int book) {
        String count = queryString("SELECT capitulos FROM books WHERE _id = ?", String.valueOf(book));
        return count == null ? 0 : Integer.parseInt(count);
    }

    // The book's name, or "" when there is no such book.
    public String getBookName(int book) {
        String name = queryString("SELECT nombre FROM books WHERE _id = ?", String.valueOf(book));
        return name == null ? "" : name;
    }

    // The book's short key (its abbreviation), or "" when there is no such book.
    public String getBookKey(int book) {
        String key = queryString("SELECT abrev FROM books WHERE _id = ?", String.valueOf(book));
        return key == null ? "" : key;
    }

    // The number under which the headings, comments and notes of a book are kept.
    public int getBookNumber(int book) {
        String number = queryString("SELECT clave FROM books WHERE _id = ?", String.valueOf(book));
        return number == null ? 0 : Integer.parseInt(number);
    }

    public String getHeading(int bookNumber, int chapter, int verse) {
        return queryString("SELECT texto FROM headings WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookNumber), String.valueOf(chapter), String.valueOf(verse));
    }

    // The comment (HTML) of a verse, or null.
    public String getComment(int bookNumber, int chapter, int verse) {
        return queryString("SELECT texto FROM comments WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookNumber), String.valueOf(chapter), String.valueOf(verse));
    }

    // The verse's note as "text|date", or null.
    public String getNote(int bookNumber, int chapter, int verse) {
        return queryString("SELECT n.notas || '|' || n.date FROM notes n JOIN verses v ON v._id = n._id"
                        + " JOIN books b ON b._id = v.libro WHERE b.clave = ? AND v.capitulo = ? AND v.numero = ?",
                String.valueOf(bookNumber), String.valueOf(chapter), String.valueOf(verse));
    }

    // Makes the verse a favourite or no longer one; true when it is one now.
    public boolean toggleFavorite(String id) {
        db.execSQL("UPDATE verses SET fav = 1 - fav WHERE _id = ?", new Object[]{id});
        return isFavorite(id);
    }

    public boolean isFavorite(String id) {
        return queryString("SELECT _id FROM verses WHERE _id = ? AND fav = 1", id) != null;
    }

    // Stores the mark code of a verse (0 clears it); true when the verse was updated.
    public boolean setMark(String id, int code) {
        ContentValues values = new ContentValues();
        values.put("mark", String.valueOf(code));
        return db.update("verses", values, "_id = ?", new String[]{id}) > 0;
    }

    public String getNoteText(int verseId) {
        return queryString("SELECT notas FROM notes WHERE _id = ?", String.valueOf(verseId));
    }

    public void saveNote(int verseId, String text) {
        ContentValues values = new ContentValues();
        values.put("_id", verseId);
        values.put("notas", text);
        values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        db.replace("notes", null, values);
    }

    public void deleteNote(int verseId) {
        db.delete("notes", "_id = ?", new String[]{String.valueOf(verseId)});
    }

    private String queryString(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }
}
