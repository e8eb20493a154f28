/*
 * Keeps key-value strings in the user_profile table through its own DatabaseHelper, and open must
 * run before read or save. The key is the table's primary key, so each key holds one value.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.StringSetting;

/**
 * The user's stored profile values, such as the date of birth, by key.
 */
public class UserProfileStore {
    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public UserProfileStore(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * Returns the value stored under the key, or null when there is none.
     */
    public StringSetting read(String key) {
        try (Cursor cursor = db.query("user_profile", new String[] { "value" }, "key = ?",
                new String[] { key }, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Only the value column is queried, so the setting takes the key that was asked for.
            StringSetting setting = new StringSetting();
            setting.setKey(key);
            setting.setValue(cursor.getString(0));
            return setting;
        }
    }

    public void save(StringSetting setting) {
        ContentValues values = new ContentValues();
        values.put("key", setting.getKey());
        values.put("value", setting.getValue());
        // CONFLICT_REPLACE turns a save under an existing key into an overwrite instead of a
        // failed insert.
        db.insertWithOnConflict("user_profile", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
