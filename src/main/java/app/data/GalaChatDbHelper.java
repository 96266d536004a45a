/*
 * Creates and migrates the app's local SQLite database GALACHAT at schema version 7 through
 * SQLiteOpenHelper. onCreate drops and then recreates eleven tables: an image cache keyed by id,
 * two account tables, three single-column word lists, two add-on tables with the same columns,
 * tips, object definitions, and rows holding a purchase token, order id and JSON. onUpgrade uses
 * switch fall-through, so an older version also runs the later cases below it until it reaches a
 * break or return. Versions 1 and 2 also copy accounts from a binary record in a legacy
 * GALACHATRMS table into APP_USERS.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

final class GalaChatDbHelper extends SQLiteOpenHelper {
    
     /**
      * Opens the database with the default cursor factory. Raising the version makes
      * SQLiteOpenHelper call onUpgrade on existing databases, but onUpgrade's default branch does
      * nothing for any old version of 7 or more, so a new version needs its own case there.
      */
     GalaChatDbHelper(final Context context) {
        super(context, "GALACHAT", null, 7);
    }

    /**
     * Builds the full version 7 schema; onUpgrade also calls it when asked to go to a lower
     * version.
     */
    @Override
    public final void onCreate(final SQLiteDatabase sqLiteDatabase) {

        // Dropping first means a call on an existing database ends with every table empty; without
        // these drops the IF NOT EXISTS creates below would keep old tables and their rows.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS RMSIMG");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS WIDGET_USERS");

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS APP_USERS");

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS BLACK_WORDS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS BLACK_DOMAIN");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS WHITE_WORDS");

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS MYADDONS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ADDONS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TIPS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS OBJ_DEFS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS CONSUMED");

        // Images are keyed by the text imgId, so inserting an id that is already stored conflicts
        // with the existing row instead of adding a second one.
        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS RMSIMG (imgId TEXT NOT NULL ,image BLOB NOT NULL ,date INTEGER NOT NULL ,PRIMARY KEY (imgId))");

        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS WIDGET_USERS (_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,_username TEXT NOT NULL,_userid TEXT NOT NULL,_pswd TEXT NOT NULL)");

        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS APP_USERS (_Id INTEGER NOT NULL PRIMARY KEY,_username TEXT NOT NULL,_pswd TEXT NOT NULL, _userpic TEXT, _priority INTEGER NOT NULL)");

        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS BLACK_WORDS (_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,_word TEXT NOT NULL)");
        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS BLACK_DOMAIN (_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,_word TEXT NOT NULL)");
        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS WHITE_WORDS (_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,_word TEXT NOT NULL)");

        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS MYADDONS (_Id INTEGER NOT NULL PRIMARY KEY,_parentId TEXT NOT NULL,_iconId TEXT NOT NULL,_type TEXT NOT NULL," +
                "_action TEXT NOT NULL,_priority TEXT NOT NULL,_caption TEXT NOT NULL,_from TEXT NOT NULL)");
        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS ADDONS (_Id INTEGER NOT NULL PRIMARY KEY,_parentId TEXT NOT NULL,_iconId TEXT NOT NULL,_type TEXT NOT NULL," +
                "_action TEXT NOT NULL,_priority TEXT NOT NULL,_caption TEXT NOT NULL,_from TEXT NOT NULL)");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TIPS (_Id INTEGER NOT NULL PRIMARY KEY,_tip TEXT NOT NULL)");

        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS OBJ_DEFS (_Id INTEGER NOT NULL PRIMARY KEY,_obj_def TEXT NOT NULL)");

        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS CONSUMED (_Id INTEGER NOT NULL PRIMARY KEY,_purchase_token TEXT NOT NULL,_order_id TEXT NOT NULL," +
                "_json TEXT NOT NULL,_sec TEXT NOT NULL,_userid TEXT NOT NULL)");
    }

    /**
     * Existing rows survive only in tables that the path for oldVersion never drops; each DROP and
     * CREATE pair below discards that table's data.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
 
        // For example, old 7 and new 5 rebuilds every table through onCreate and skips the version
        // cases entirely.
        if (newVersion < oldVersion) {
            onCreate(sqLiteDatabase);
            return;
        }
        
        // Trace: old 1 runs case 1, then case 2 with the migration, then reaches case 3's break
        // and goes on to the shared steps after the switch. Old 4, 5 or 6 only rebuilds CONSUMED
        // and returns.
        switch (oldVersion) {

            // Version 1 only has WIDGET_USERS rebuilt here before falling into the version 2
            // steps.
            case 1:

                {
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS WIDGET_USERS");
                    sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS WIDGET_USERS (_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,_username TEXT NOT NULL,_userid TEXT NOT NULL,_pswd TEXT NOT NULL)");
                }

            // Rebuilds the image, account, word-list, add-on and tips tables. APP_USERS is created
            // here with _userpic, so the later ALTER for that column fails and is ignored on this
            // path.
            case 2:

                {
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS RMSIMG");
                    sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS RMSIMG (imgId TEXT NOT NULL ,image BLOB NOT NULL ,date INTEGER NOT NULL ,PRIMARY KEY (imgId))");
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS APP_USERS");
                    sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS APP_USERS (_Id INTEGER NOT NULL PRIMARY KEY,_username TEXT NOT NULL,_pswd TEXT NOT NULL," +
                            " _userpic TEXT, _priority INTEGER NOT NULL)");

                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS BLACK_WORDS");
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS BLACK_DOMAIN");
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS WHITE_WORDS");
                    sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS BLACK_WORDS (_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,_word TEXT NOT NULL)");
                    sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS BLACK_DOMAIN (_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,_word TEXT NOT NULL)");
                    sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS WHITE_WORDS (_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,_word TEXT NOT NULL)");

                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS MYADDONS");
                    sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS MYADDONS (_Id INTEGER NOT NULL PRIMARY KEY,_parentId TEXT NOT NULL,_iconId TEXT NOT NULL," +
                            "_type TEXT NOT NULL,_action TEXT NOT NULL,_priority TEXT NOT NULL,_caption TEXT NOT NULL,_from TEXT NOT NULL)");
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ADDONS");
                    sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS ADDONS (_Id INTEGER NOT NULL PRIMARY KEY,_parentId TEXT NOT NULL,_iconId TEXT NOT NULL," +
                            "_type TEXT NOT NULL,_action TEXT NOT NULL,_priority TEXT NOT NULL,_caption TEXT NOT NULL,_from TEXT NOT NULL)");

                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TIPS");
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TIPS (_Id INTEGER NOT NULL PRIMARY KEY,_tip TEXT NOT NULL)");

                    // Move the users stored in the legacy GALACHATRMS record into APP_USERS
                    final Cursor c;

                    // If GALACHATRMS cannot be queried, for example because it does not exist, the
                    // break skips the migration and goes straight to the shared steps after the
                    // switch.
                    try {
                        c = sqLiteDatabase.rawQuery("select data from GALACHATRMS", null);
                    } catch (final SQLiteException se) {
                        break;
                    }
                    
                    if (c != null) {

                        // Only the data blob of the first row is read; any further rows are
                        // ignored.
                        c.moveToFirst();
                        if (c.getCount() > 0) {

                            final byte[] data = c.getBlob(0);

                            if (data != null) {

                                final ByteArrayInputStream baInputStream = new ByteArrayInputStream(data);
                                final DataInputStream din = new DataInputStream(baInputStream);

                                try {
                                    // Reads the record in its fixed order: an unused boolean, an
                                    // int, the passwords string, the usernames string and an
                                    // unused int. A record that is too short throws EOFException,
                                    // and the catch below skips it.
                                    din.readBoolean();
                                    final int defaultactviewpos = din.readInt();

                                    String usernames_pswd = din.readUTF();
                                    String usernames = din.readUTF();
                                    din.readInt();

                                    // available() reports the bytes left in the in-memory array,
                                    // so this optional string is read only when the record goes on
                                    // past the fields above.
                                    if (din.available() > 0) {
                                        din.readUTF();
                                    }

                                    // In the shorter layout the int read earlier is the only user
                                    // id, so at most one id exists.
                                    String userids = String.valueOf(defaultactviewpos);

                                    // The longer layout repeats usernames, passwords and ids in
                                    // that order and replaces the earlier values, so the first two
                                    // strings are then unused.
                                    if (din.available() > 0) {
                                        usernames = din.readUTF();
                                        usernames_pswd = din.readUTF();
                                        userids = din.readUTF();
                                    }

                                    if ((usernames != null) && (usernames.length() > 0)) {

                                        final String[] a_usernames;
                                        final String[] a_usernames_pswd;
                                        final String[] a_userids;

                                        // The three lists match by position. For example,
                                        // usernames "a 0 c", passwords "p q r" and ids "4 5 6"
                                        // give rows (4, a, p) and (6, c, r). An id list shorter
                                        // than the username list causes an index exception, and
                                        // the catch then drops the remaining users.
                                        a_usernames = usernames.split("\\s+");
                                        a_usernames_pswd = usernames_pswd.split("\\s+");
                                        a_userids = userids.split("\\s+");

                                        for (int i = 0; i < a_usernames.length; i++) {

                                            // A username of "0" marks an empty slot, and its
                                            // position is skipped.
                                            if (!a_usernames[i].equals("0")) {

                                                ContentValues cv = new ContentValues();
                                                cv.put("_Id", a_userids[i]);
                                                cv.put("_username", a_usernames[i]);
                                                cv.put("_pswd", a_usernames_pswd[i]);

                                                int priority = 0;

                                                // The first position gets priority 10 and every
                                                // other position gets 0. Only index 0 gets the
                                                // higher value, even when that slot is "0" and no
                                                // row is inserted for it.
                                                if (i == 0) {
                                                    priority = 10;
                                                }

                                                cv.put("_priority", Integer.toString(priority));

                                                // The id and priority are passed as strings and
                                                // stored as integers through SQLite column affinity.
                                                // insert reports a failed row, such as a duplicate
                                                // _Id, by returning -1 rather than throwing, so the
                                                // loop goes on.
                                                sqLiteDatabase.insert("APP_USERS", null, cv);
                                            }
                                        }
                                    }

                                    din.close();
                                    baInputStream.close();
                                } catch (final Exception e) {
                                    // a malformed legacy record is skipped
                                }
                            }
                        }
                    }
                }

            // Ends the version 1 to 3 path here, so the shared steps after the switch run next.
            case 3:

                break;

            // Versions 4 to 6 only need CONSUMED rebuilt, then return before the shared steps.
            case 4:

            case 5:

            case 6:

                {
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS CONSUMED");
                    sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS CONSUMED (_Id INTEGER NOT NULL PRIMARY KEY,_purchase_token TEXT NOT NULL,_order_id TEXT NOT NULL," +
                    "_json TEXT NOT NULL,_sec TEXT NOT NULL,_userid TEXT NOT NULL)");
                }
                return;

            // Any other old version, including 7 and above, leaves the database unchanged.
            default:
                return;
        }

        // Reached only from versions 1 to 3, through a break.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS OBJ_DEFS");
        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS OBJ_DEFS (_Id INTEGER NOT NULL PRIMARY KEY,_obj_def TEXT NOT NULL)");
        
        try {
            // Adds the column when APP_USERS lacks it, as can happen for version 3, which skips
            // case 2's rebuild. When the column already exists SQLite throws, and the exception is
            // ignored.
            sqLiteDatabase.execSQL("ALTER TABLE APP_USERS ADD COLUMN _userpic TEXT");
        } catch (final Exception e) {
            // the column may already exist
        }
        
        // The word lists are recreated empty even when case 2 has just built them, so any rows
        // stored before are lost.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS BLACK_WORDS");
        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS BLACK_WORDS (_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,_word TEXT NOT NULL)");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS BLACK_DOMAIN");
        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS BLACK_DOMAIN (_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,_word TEXT NOT NULL)");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS WHITE_WORDS");
        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS WHITE_WORDS (_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,_word TEXT NOT NULL)");

        // CONSUMED is rebuilt on this path too, because versions 1 to 3 never reach the block
        // under case 6.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS CONSUMED");
        sqLiteDatabase.execSQL("CREATE  TABLE IF NOT EXISTS CONSUMED (_Id INTEGER NOT NULL PRIMARY KEY,_purchase_token TEXT NOT NULL,_order_id TEXT NOT NULL," +
        "_json TEXT NOT NULL,_sec TEXT NOT NULL,_userid TEXT NOT NULL)");
    }
}
