package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database, shared by the settings, the user profile and the high scores.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "memorygame.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings (id INTEGER PRIMARY KEY, name TEXT NOT NULL, value INTEGER NOT NULL)");
        // 1 sound, 2 timer, 3 wildcards, 4 flip animation: each on, each named like the string
        // that labels its checkbox.
        db.execSQL("INSERT INTO settings (id, name, value) VALUES (1, 'sound', 1), (2, 'timer', 1),"
                + " (3, 'wildcards', 1), (4, 'flip_animation', 1)");
        db.execSQL("CREATE TABLE user_profile (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE high_scores (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " game_id TEXT NOT NULL, date INTEGER NOT NULL, score INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
