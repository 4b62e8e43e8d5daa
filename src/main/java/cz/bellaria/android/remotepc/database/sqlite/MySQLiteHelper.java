/*
 * Creates and versions the local SQLite database that stores keyboard shortcuts, one row per
 * shortcut with a name, an optional description, content and an updated text. When the database is
 * first created, onCreate builds the table and then seeds it with the defaults from
 * Constant.getDefaultKeysData. A version change drops the table and repeats that creation, so
 * stored rows are lost. The Context given to the constructor is kept for the seeding step.
 */
package cz.bellaria.android.remotepc.database.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cz.bellaria.android.remotepc.data.Constant;
import cz.bellaria.android.remotepc.model.KeyboardShortcut;

/**
 * Class responsible for SQLite database connection
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    static final String TABLE_KEYBOARD_SHORTCUTS = "keyboard_shortcuts";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_NAME = "name";
    static final String COLUMN_DESCRIPTION = "description";
    static final String COLUMN_CONTENT = "content";
    static final String COLUMN_UPDATED = "updated";

    private static final String DATABASE_NAME = "remoteController.db";
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_KEYBOARD_SHORTCUTS + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_NAME
            + " text not null, " + COLUMN_DESCRIPTION
            + " text, " + COLUMN_CONTENT
            + " text not null, " + COLUMN_UPDATED
            + " text not null);";

    /**
     * Kept because seeding runs later, whenever the database is first created, and the default
     * shortcut list needs a Context.
     */
    private Context ctx;

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
        // Seeding must follow the create statement, since the inserts target the new table.
        insertAfterOnCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Raising DATABASE_VERSION above 1 lands here on existing installs: every stored row is
        // discarded, and only the defaults are reinserted.
        db.execSQL("drop table if exists " + TABLE_KEYBOARD_SHORTCUTS);
        onCreate(db);
    }

    /**
     * Insert default keyboard shortcuts into database
     */
    public void insertAfterOnCreate(SQLiteDatabase database) {
        for (KeyboardShortcut keyboardShortcut : Constant.getDefaultKeysData(ctx)) {
            database.execSQL(prepareSQLInsert(
                    keyboardShortcut.getName(), keyboardShortcut.getDescription(), keyboardShortcut.getContent(), keyboardShortcut.getDate()));
        }
    }

    /**
     * Builds a literal SQL statement rather than binding arguments, so each value passes through
     * escape first. The column order here must match the order of the values.
     */
    private String prepareSQLInsert(String name, String description, String content, String date) {
        return String.format("insert into %s (%s, %s, %s, %s) values ('%s', '%s', '%s', '%s');",
                TABLE_KEYBOARD_SHORTCUTS, COLUMN_NAME, COLUMN_DESCRIPTION, COLUMN_CONTENT, COLUMN_UPDATED,
                escape(name), escape(description), escape(content), escape(date));
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escape(String value) {
        // String.valueOf turns a null into the text "null", so a missing description is stored as
        // that four-letter string rather than SQL NULL. As an example, it's becomes 'it''s' inside
        // the statement.
        return String.valueOf(value).replace("'", "''");
    }
}
