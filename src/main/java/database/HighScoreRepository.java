/*
 * Keeps the rows of the high_scores table through its own DatabaseHelper. open must run before any
 * other call, because db stays null until then, and close closes the helper. toValues turns an
 * entry into a row and toEntry turns a row back into an entry, with the date stored as epoch
 * milliseconds and read back into a Calendar.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.HighScoreEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The stored high scores, one entry a game.
 */
public class HighScoreRepository {
    /**
     * toEntry reads the columns by these indexes, so their order must not change.
     */
    private static final String[] COLUMNS = { "id", "game_id", "date", "score" };

    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public HighScoreRepository(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * Returns every entry, highest score first.
     */
    public List<HighScoreEntry> getAll() {
        List<HighScoreEntry> entries = new ArrayList<>();
        // Ties in score fall back to id order, and AUTOINCREMENT ids rise with each insert, so the
        // earlier entry comes first: two scores of 90 with ids 2 and 5 list id 2 first.
        try (Cursor cursor = db.query("high_scores", COLUMNS, null, null, null, null,
                "score DESC, id")) {
            while (cursor.moveToNext()) {
                entries.add(toEntry(cursor));
            }
        }
        return entries;
    }

    /**
     * Returns the entry of the given game, or null when there is none.
     */
    public HighScoreEntry findByGameId(String gameId) {
        try (Cursor cursor = db.query("high_scores", COLUMNS, "game_id = ?",
                new String[] { gameId }, null, null, null)) {
            // Only the first matching row is read, and an empty cursor gives null.
            return cursor.moveToFirst() ? toEntry(cursor) : null;
        }
    }

    public void insert(HighScoreEntry entry) {
        // The new row's id, or -1 when the insert fails, is written back so that a later update or
        // delete can find the row.
        entry.setId(db.insert("high_scores", null, toValues(entry)));
    }

    public void update(HighScoreEntry entry) {
        // Game id, date and score are all overwritten in the row whose id the entry carries.
        db.update("high_scores", toValues(entry), "id = ?",
                new String[] { String.valueOf(entry.getId()) });
    }

    public void delete(long id) {
        db.delete("high_scores", "id = ?", new String[] { String.valueOf(id) });
    }

    private static ContentValues toValues(HighScoreEntry entry) {
        ContentValues values = new ContentValues();
        values.put("game_id", entry.getGameId());
        // The entry's date must be set, or this throws.
        values.put("date", entry.getDate().getTimeInMillis());
        values.put("score", entry.getScore());
        return values;
    }

    private static HighScoreEntry toEntry(Cursor cursor) {
        HighScoreEntry entry = new HighScoreEntry();
        entry.setId(cursor.getLong(0));
        entry.setGameId(cursor.getString(1));
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(cursor.getLong(2));
        entry.setDate(date);
        entry.setScore(cursor.getInt(3));
        return entry;
    }
}
