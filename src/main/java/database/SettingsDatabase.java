/*
 * Keeps the rows of the settings table through its own DatabaseHelper, which creates the four rows
 * with value 1 on first open. open must run before any other call, and close closes the helper.
 * Rows become IntSetting objects in toSetting, and update writes back only the value.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.IntSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored settings: 1 sound, 2 timer, 3 wildcards and 4 flip animation, each 1 when on.
 */
public class SettingsDatabase {
    /**
     * toSetting reads the columns by these indexes, so their order must match.
     */
    private static final String[] COLUMNS = { "id", "name", "value" };

    private final DatabaseHelper helper;
    private SQLiteDatabase db;

    public SettingsDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public List<IntSetting> getSettings() {
        List<IntSetting> settings = new ArrayList<>();
        // Ordered by id, so the list comes as sound, timer, wildcards, flip animation.
        try (Cursor cursor = db.query("settings", COLUMNS, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                settings.add(toSetting(cursor));
            }
        }
        return settings;
    }

    /**
     * Returns the setting with the given id, or null when there is none.
     */
    public IntSetting readIntSetting(int id) {
        try (Cursor cursor = db.query("settings", COLUMNS, "id = ?",
                new String[] { String.valueOf(id) }, null, null, null)) {
            return cursor.moveToFirst() ? toSetting(cursor) : null;
        }
    }

    /**
     * Only the value column changes, in the row found by the setting's id. The name is not
     * written, and an id with no row changes nothing.
     */
    public void update(IntSetting setting) {
        ContentValues values = new ContentValues();
        values.put("value", setting.getValue());
        db.update("settings", values, "id = ?", new String[] { String.valueOf(setting.getId()) });
    }

    private static IntSetting toSetting(Cursor cursor) {
        IntSetting setting = new IntSetting();
        setting.setId(cursor.getInt(0));
        setting.setName(cursor.getString(1));
        setting.setValue(cursor.getInt(2));
        return setting;
    }
}
