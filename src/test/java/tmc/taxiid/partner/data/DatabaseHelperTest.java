/*
 * Checks that DatabaseHelper replaces an older database when it opens it. Each test first writes,
 * at the helper's own path, a database with an older version number and two small tables of one
 * row each. It then opens that file through the helper and checks that the version is current, the
 * old rows are gone, and both tables have their current columns. count and columns read the result
 * back with plain SQL.
 */
package tmc.taxiid.partner.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening the app's database after an update of the app that changed its tables. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void olderDatabaseIsDroppedAndMadeWithTheCurrentTables() throws SQLException {
        // Version 55 is older than DB_VERSION but not below 54.
        oldDatabase(55);
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // The helper has moved the file to the current version.
        assertEquals(DatabaseHelper.DB_VERSION, db.getVersion());
        assertEquals(0, count(db, "rit"));
        assertEquals(0, count(db, "pushmessage"));
        assertTrue(columns(db, "rit").contains("filter15"));
        assertTrue(columns(db, "pushmessage").contains("loc_args"));
        // A row can be written through the helper's DAO into the rebuilt table.
        Rit rit = new Rit();
        rit.rit_id = 7;
        helper.getDao(Rit.class).create(rit);
        helper.close();
    }

    @Test
    public void versionBefore54RebuildsEveryTable() {
        // Below 54, the other branch of the upgrade.
        oldDatabase(53);
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(0, count(db, "rit"));
        assertTrue(columns(db, "rit").contains("filter15"));
        assertEquals(0, count(db, "pushmessage"));
        assertTrue(columns(db, "pushmessage").contains("loc_args"));
        db.close();
    }

    /** A database as an older version of the app left it: fewer columns, one row each. */
    private static void oldDatabase(int version) {
        // Same path and name as the helper's, so the helper opens this file.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DB_NAME), null);
        db.execSQL("CREATE TABLE rit (rit_id INTEGER PRIMARY KEY, status VARCHAR)");
        db.execSQL("INSERT INTO rit VALUES (?, ?)", new Object[]{1, "accepted"});
        db.execSQL("CREATE TABLE pushmessage (message_id INTEGER PRIMARY KEY, data VARCHAR)");
        db.execSQL("INSERT INTO pushmessage VALUES (?, ?)", new Object[]{2, "logout"});
        // The number the helper compares with DB_VERSION on open.
        db.setVersion(version);
        db.close();
    }

    private static int count(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            // COUNT(*) always yields one row, so moving to the first is enough.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static String columns(SQLiteDatabase db, String table) {
        StringBuilder names = new StringBuilder();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.append(c.getString(1)).append(' ');
            }
        }
        return names.toString();
    }
}
