/*
 * Maps KeyboardShortcut objects to rows of the shortcuts table and back. open must run before any
 * query, insert, update or delete, since all of them use the database it stores; close releases it
 * through the helper. Rows are matched by the item's id, which createItem sets from the insert
 * result.
 */
package cz.bellaria.android.remotepc.database.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.bellaria.android.remotepc.model.KeyboardShortcut;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the keyboard shortcuts in MySQLiteHelper's table.
 */
public class KeyShortcutsDataSource {

    /**
     * Shared selection for update and delete; the id is bound as an argument, not pasted into the
     * SQL.
     */
    private static final String WHERE_ID = MySQLiteHelper.COLUMN_ID + " = ?";

    private final MySQLiteHelper dbHelper;
    /**
     * Null until open succeeds; every data method uses it.
     */
    private SQLiteDatabase database;

    public KeyShortcutsDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        try {
            database = dbHelper.getWritableDatabase();
        } catch (android.database.SQLException e) {
            // Android's unchecked SQLException is wrapped in the checked java.sql one that open
            // declares.
            throw new SQLException(e);
        }
    }

    public void close() {
        dbHelper.close();
    }

    public List<KeyboardShortcut> getAllItems() {
        List<KeyboardShortcut> items = new ArrayList<>();
        // Queries all columns, ordered by id.
        Cursor cursor = database.query(MySQLiteHelper.TABLE_KEYBOARD_SHORTCUTS, null, null, null,
                null, null, MySQLiteHelper.COLUMN_ID);
        while (cursor.moveToNext()) {
            KeyboardShortcut item = new KeyboardShortcut(
                    cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_DESCRIPTION)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_CONTENT)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_UPDATED)));
            // The four-argument constructor takes no id, so the row's id is set separately.
            item.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_ID)));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public KeyboardShortcut createItem(String name, String description, String content, String date) {
        KeyboardShortcut item = new KeyboardShortcut(name, description, content, date);
        // insert returns the new row id, or -1 on failure, and that value becomes the item's id.
        item.setId(database.insert(MySQLiteHelper.TABLE_KEYBOARD_SHORTCUTS, null, toValues(item)));
        return item;
    }

    public void updateItem(KeyboardShortcut item) {
        // Every column from toValues is written, so the whole item replaces the row with its id;
        // no row changes if that id is absent.
        database.update(MySQLiteHelper.TABLE_KEYBOARD_SHORTCUTS, toValues(item), WHERE_ID,
                new String[]{String.valueOf(item.getId())});
    }

    public void deleteItem(KeyboardShortcut item) {
        database.delete(MySQLiteHelper.TABLE_KEYBOARD_SHORTCUTS, WHERE_ID,
                new String[]{String.valueOf(item.getId())});
    }

    /**
     * Only the four text columns are stored; the keys list is not.
     */
    private ContentValues toValues(KeyboardShortcut item) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_NAME, item.getName());
        values.put(MySQLiteHelper.COLUMN_DESCRIPTION, item.getDescription());
        values.put(MySQLiteHelper.COLUMN_CONTENT, item.getContent());
        values.put(MySQLiteHelper.COLUMN_UPDATED, item.getDate());
        return values;
    }
}
