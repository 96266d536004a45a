/*
 * Checks that GalaChatDbHelper creates a database at schema version 7, with its five named tables
 * present and empty.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
// GalaxyApplication is still in pending.txt.
@Config(application = android.app.Application.class)
public class GalaChatDbHelperTest {

    @Test
    public void createsVersionSevenWithEmptyTables() {
        SQLiteDatabase db = new GalaChatDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(7, db.getVersion());
        for (String table : new String[]{"APP_USERS", "BLACK_WORDS", "ADDONS", "OBJ_DEFS", "CONSUMED"}) {
            // Counting rows in each named table also proves the table exists, since querying a
            // missing table makes rawQuery throw. try-with-resources closes every cursor.
            try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
                c.moveToFirst();
                // The table name is the assertion message, so a failure names the table that was
                // not empty.
                assertEquals(table, 0, c.getInt(0));
            }
        }
    }
}
