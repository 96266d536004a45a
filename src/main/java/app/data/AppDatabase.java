/*
 * Wraps one SQLite database, opened through GalaChatDbHelper, with read and write methods for
 * stored users, two addon menu tables, serialized object definitions, tips, blocked words and
 * consumed purchases. Callers must call open() before any other method, because each one uses the
 * database handle that open() sets, and close() shuts the helper when done. Writes build
 * ContentValues and go through update, insert, replace or delete, while reads walk a Cursor row by
 * row into raw ArrayLists or model objects. Every read method catches IllegalStateException and
 * returns what it had gathered, or its empty, null or false default.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.config.Group2;

import billing.PurchaseRequest;

import java.util.ArrayList;

import me.zennovex.galaxy.planet.MenuAddonItem;
import me.zennovex.galaxy.util.JSONBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppDatabase {

    /**
     * Kept only so saveUser can reach SharedPreferences to record the user count.
     */
    private final Context context;
    /**
     * Source of the connection; close() shuts the database through this helper.
     */
    private GalaChatDbHelper helper;
    /**
     * Null until open() runs, and every query and write below dereferences it.
     */
    private SQLiteDatabase database;

    public AppDatabase(Context ctx) {
        context = ctx;
        helper = new GalaChatDbHelper(context);
    }

    /**
     * getWritableDatabase may create the database on first use; this must run before any method
     * that reads or writes.
     */
    public void open() {
        database = helper.getWritableDatabase();
    }

    /**
     * Closing the helper closes the database opened from it, so open() is needed again before
     * further use.
     */
    public void close() {
        helper.close();
    }

    // ——— USERS ———

    public void updateUser(String id, String username, String password) {
        // Stamping _priority with the current time moves this user to the top of the getUsers
        // ordering.
        ContentValues updateValues = new ContentValues();
        updateValues.put("_username", username);
        updateValues.put("_priority", System.currentTimeMillis());
        // A null password leaves the stored _pswd as it was, so callers can rename without
        // re-sending the password.
        if (password != null)
            updateValues.put("_pswd", password);
        // String.valueOf keeps a null id from failing the bind
        database.update("APP_USERS", updateValues, "_Id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Sets only _userpic and leaves _priority alone, so the user keeps its place in getUsers; an
     * unknown id changes no row.
     */
    public void updateUserPicture(String id, String picture) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("_userpic", picture);
        database.update("APP_USERS", updateValues, "_Id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Acts as an upsert by deleting any row with this id and inserting a fresh one, so a user
     * saved again loses any _userpic set earlier and moves to the top of getUsers.
     */
    public void saveUser(String username, String id, String password) {
        database.delete("APP_USERS", "_Id = ?", new String[]{String.valueOf(id)});
        ContentValues userValues = new ContentValues();
        userValues.put("_Id", id);
        userValues.put("_username", username);
        userValues.put("_pswd", password);
        userValues.put("_priority", System.currentTimeMillis());
        database.insert("APP_USERS", null, userValues);

        // Counts all rows after the insert; if the query throws IllegalStateException, the count
        // written below stays 0.
        int count = 0;
        try {
            Cursor c = database.rawQuery("select * from APP_USERS", null);
            if (c != null) {
                count = c.getCount();
                c.close();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Stores the total under "count" in the "userscount" preferences; commit writes
        // synchronously, so the value is persisted when this method returns.
        SharedPreferences prefs = context.getSharedPreferences("userscount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("count", count);
        editor.commit();
    }

    /**
     * Returns AppUser objects ordered by _priority descending, most recently saved or updated
     * first; rows stamped 2000 and 1000 come back as 2000, then 1000, and an empty table gives an
     * empty list.
     */
    public ArrayList getUsers() {
        ArrayList list = new ArrayList();
        Cursor c = null;
        try {
            c = database.rawQuery("select _Id,_username,_pswd,_userpic from APP_USERS ORDER BY _priority DESC", null);
            if (c != null) {
                // The result of moveToFirst is not used; the count check below is what keeps the
                // do-while from reading an empty cursor.
                c.moveToFirst();
                if (c.getCount() > 0) {
                    do {
                        AppUser u = new AppUser();
                        u.id = c.getString(c.getColumnIndex("_Id"));
                        u.name = c.getString(c.getColumnIndex("_username"));
                        u.password = c.getString(c.getColumnIndex("_pswd"));
                        u.pic = c.getString(c.getColumnIndex("_userpic"));
                        list.add(u);
                    } while (c.moveToNext());
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Looks up one user by id and returns null when no row matches; _userpic is not selected, so
     * pic is never filled in here.
     */
    public AppUser getUser(String parm) {
        AppUser u = null;
        try {
            Cursor c = database.rawQuery("select _Id,_username,_pswd from APP_USERS where _Id = ?",
                    new String[]{String.valueOf(parm)});
            if (c != null) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    u = new AppUser();
                    u.id = c.getString(c.getColumnIndex("_Id"));
                    u.name = c.getString(c.getColumnIndex("_username"));
                    u.password = c.getString(c.getColumnIndex("_pswd"));
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return u;
    }

    /**
     * The int id is written into the SQL text instead of being bound; the result is true when at
     * least one row has that _Id.
     */
    public boolean hasUser(int id) {
        try {
            Cursor c = database.rawQuery("select _username from APP_USERS where _Id = " + id, null);
            if (c != null) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    c.close();
                    return true;
                }
                c.close();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes every row with this _Id; an unknown id deletes nothing.
     */
    public void deleteUser(String parm) {
        database.delete("APP_USERS", "_Id = ?", new String[]{String.valueOf(parm)});
    }

    // ——— ADDONS ———

    public void insertAddon(String key, String pval, String image, String type, String val, String where, String value) {
        // Arguments map to columns by position, so where lands in _priority and value in _caption;
        // every row written here gets _from "858", unlike insertMyAddon.
        ContentValues initialValues = new ContentValues();
        initialValues.put("_Id", key);
        initialValues.put("_parentId", pval);
        initialValues.put("_iconId", image);
        initialValues.put("_type", type);
        initialValues.put("_action", val);
        initialValues.put("_priority", where);
        initialValues.put("_caption", value);
        initialValues.put("_from", "858");
        database.insert("ADDONS", null, initialValues);
    }

    public void insertMyAddon(String key, String pval, String image, String type, String val, String where, String value) {
        // Same column mapping as insertAddon, but rows go to MYADDONS tagged with _from "870", the
        // value getMyAddons filters on.
        ContentValues initialValues = new ContentValues();
        initialValues.put("_Id", key);
        initialValues.put("_parentId", pval);
        initialValues.put("_iconId", image);
        initialValues.put("_type", type);
        initialValues.put("_action", val);
        initialValues.put("_priority", where);
        initialValues.put("_caption", value);
        initialValues.put("_from", "870");
        database.insert("MYADDONS", null, initialValues);
    }

    /**
     * Reads every ADDONS row by column position, which relies on the table's columns starting with
     * _Id, _parentId, _iconId, _type, _action, _priority, _caption in that order.
     */
    public ArrayList getAddons() {
        ArrayList menus = new ArrayList();
        // try-with-resources closes the cursor on the early return for an empty table and on any
        // exception.
        try (Cursor mCursor = database.rawQuery("select * from ADDONS", null)) {
            if (mCursor == null || !mCursor.moveToFirst())
                return menus;
            do {
                MenuAddonItem menu = new MenuAddonItem();
                // Integer.parseInt throws NumberFormatException for a null or non-numeric value,
                // and that propagates because only IllegalStateException is caught.
                menu.id = Integer.parseInt(mCursor.getString(0));
                menu.parentId = Integer.parseInt(mCursor.getString(1));
                menu.icon = Integer.parseInt(mCursor.getString(2));
                menu.type = Integer.parseInt(mCursor.getString(3));
                menu.action = mCursor.getString(4);
                menu.priority = Integer.parseInt(mCursor.getString(5));
                menu.text = mCursor.getString(6);
                menus.add(menu);
            } while (mCursor.moveToNext());
        } catch (IllegalStateException ignored) {
        }
        return menus;
    }

    /**
     * Same positional mapping as getAddons, limited to rows whose _from is 870, so MYADDONS rows
     * with any other tag are skipped.
     */
    public ArrayList getMyAddons() {
        ArrayList myaddons = new ArrayList();
        Cursor mCursor = null;
        try {
            mCursor = database.rawQuery("select * from MYADDONS where _from = 870", null);
            if (mCursor == null || !mCursor.moveToFirst())
                return myaddons;
            do {
                MenuAddonItem menu = new MenuAddonItem();
                menu.id = Integer.parseInt(mCursor.getString(0));
                menu.parentId = Integer.parseInt(mCursor.getString(1));
                menu.icon = Integer.parseInt(mCursor.getString(2));
                menu.type = Integer.parseInt(mCursor.getString(3));
                menu.action = mCursor.getString(4);
                menu.priority = Integer.parseInt(mCursor.getString(5));
                menu.text = mCursor.getString(6);
                myaddons.add(menu);
            } while (mCursor.moveToNext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            mCursor.close();
        }
        return myaddons;
    }

    /**
     * insertAddon only appends, so this is how the table is emptied before a fresh set;
     * SaveAddonTask calls it when clearFirst is set.
     */
    public void clearAddons() {
        database.delete("ADDONS", null, null);
    }

    public void clearMyAddons() {
        database.delete("MYADDONS", null, null);
    }

    // ——— OBJ DEFS ———

    public void saveObjectDefinition(Group2 g) {
        // Serializes the whole definition to one JSON string stored in _obj_def under _Id;
        // getObjectDefinition hands that string back to JSONBuilder.parseObjectDef.
        ContentValues map = new ContentValues();
        map.put("_Id", g.id);
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("version", g.version);
            obj.put("lngg", g.language);
            // The id is written both as the row key and as "type" inside the JSON.
            obj.put("type", g.id);
            obj.put("name", g.name);
            JSONArray views = new JSONArray();
            for (int i = 0; i < g.views.size(); i++) {
                JSONObject jsonobject = JSONBuilder.viewToJson(g.views.get(i));
                views.put(jsonobject);
            }
            obj.put("views", views);
            JSONArray addons = new JSONArray();
            // Each keyed menu becomes a {"key": k, "value": menu} object in a JSON array, so a
            // menu with key 5 is stored as {"key":5,"value":{...}}.
            for (int i = 0; i < g.menuesObject.size(); i++) {
                JSONObject value = new JSONObject();
                value.put("key", g.menuesObject.keyAt(i));
                JSONObject jsonobject = JSONBuilder.menuToJson(g.menuesObject.valueAt(i));
                value.put("value", jsonobject);
                addons.put(value);
            }
            obj.put("menuesObject", addons);
            JSONArray menuesUser = new JSONArray();
            for (int i = 0; i < g.menuesUser.size(); i++) {
                JSONObject value = new JSONObject();
                value.put("key", g.menuesUser.keyAt(i));
                JSONObject menu = JSONBuilder.menuToJson(g.menuesUser.valueAt(i));
                value.put("value", menu);
                menuesUser.put(value);
            }
            obj.put("menuesUser", menuesUser);
            JSONArray statusUserMenues = new JSONArray();
            // Here each value is a list, copied element by element into a JSON array placed under
            // "value".
            for (int i = 0; i < g.statusUserMenues.size(); i++) {
                JSONObject value = new JSONObject();
                value.put("key", g.statusUserMenues.keyAt(i));
                JSONArray ids = new JSONArray();
                ArrayList vals = g.statusUserMenues.valueAt(i);
                for (Object o : vals) {
                    ids.put(o);
                }
                value.put("value", ids);
                statusUserMenues.put(value);
            }
            obj.put("statusUserMenues", statusUserMenues);
            JSONArray statuses = new JSONArray();
            // Status items come from a String-keyed map and are stored as key/value objects in the
            // map's iteration order.
            for (String key : g.statusItems.keySet()) {
                JSONObject value = new JSONObject();
                value.put("key", key);
                value.put("value", JSONBuilder.statusToJson(g.statusItems.get(key)));
                statuses.put(value);
            }
            obj.put("statuses", statuses);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a JSONException stopped the build, the partly filled object is still stored, holding
        // only the fields put before the failure.
        map.put("_obj_def", obj.toString());
        // replace performs INSERT OR REPLACE, so a row that clashes with this one on a unique
        // constraint is removed first instead of making the write fail.
        database.replace("OBJ_DEFS", null, map);
    }

    /**
     * Returns the parsed definition for id, or null when no row exists or parsing throws
     * ObjectDefException.
     */
    public Group2 getObjectDefinition(int id) {
        Group2 g = null;
        Cursor c = null;
        try {
            c = database.query("OBJ_DEFS", null, "_Id=?", new String[]{String.valueOf(id)}, null, null, null);
            if (c != null) {
                c.moveToFirst();
                if (c.getCount() > 0) {
                    Group2 last = null;
                    try {
                        // Each matching row is parsed in turn and only the last one is kept; the
                        // row's _Id column then overrides whatever id the parser set.
                        do {
                            String def = c.getString(c.getColumnIndex("_obj_def"));
                            last = JSONBuilder.parseObjectDef(def);
                            last.id = c.getInt(c.getColumnIndex("_Id"));
                        } while (c.moveToNext());
                        g = last;
                    } catch (JSONBuilder.ObjectDefException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        // returns the last definition read and leaves the cursor open
                        e.printStackTrace();
                        return last;
                    }
                }
                c.close();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return g;
    }

    // ——— TIPS ———

    public void insertTips(String[] items) {
        // All inserts share one transaction, and endTransaction commits only if
        // setTransactionSuccessful was reached, so an exception partway through rolls back every
        // tip from this call.
        database.beginTransaction();
        try {
            for (String item : items) {
                ContentValues cv = new ContentValues();
                cv.put("_tip", item);
                database.insert("TIPS", null, cv);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * insertTips appends, so call this first when the stored tips should be replaced.
     */
    public void clearTips() {
        database.delete("TIPS", null, null);
    }

    /**
     * Returns the tip strings in query order, or an empty list when TIPS has no rows.
     */
    public ArrayList getTips() {
        ArrayList list = new ArrayList();
        try {
            Cursor mCursor = database.rawQuery("select _tip from TIPS", null);
            if (mCursor != null)
                mCursor.moveToFirst();
            if (mCursor.getCount() == 0) {
                mCursor.close();
            } else {
                do {
                    String s = mCursor.getString(0);
                    list.add(s);
                } while (mCursor.moveToNext());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return list;
    }

    // ——— BLACK WORDS ———

    public void clearBlackWords() {
        // ReplaceBlackWordsTask calls this before inserting when its clearFirst flag is set.
        database.delete("BLACK_WORDS", null, null);
    }

    /**
     * Uses the same single-transaction pattern as insertTips, so either all words from this call
     * are stored or none are.
     */
    public void insertBlackWords(String[] items) {
        database.beginTransaction();
        try {
            for (String item : items) {
                ContentValues cv = new ContentValues();
                cv.put("_word", item);
                database.insert("BLACK_WORDS", null, cv);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * A false moveToFirst means no rows, and the cursor is closed before the empty list is
     * returned.
     */
    public ArrayList getBlackWords() {
        ArrayList list = new ArrayList();
        try {
            Cursor mCursor = database.rawQuery("select _word from BLACK_WORDS", null);
            if (mCursor == null)
                return list;
            if (!mCursor.moveToFirst()) {
                mCursor.close();
                return list;
            }
            do {
                String s = mCursor.getString(0);
                list.add(s);
            } while (mCursor.moveToNext());
            mCursor.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return list;
    }

    // ——— CONSUMED PURCHASES ———

    public void saveConsumed(String token, String orderId, String json, String signature, String user) {
        // replace means a record that clashes on a unique column of CONSUMED overwrites the old
        // one instead of failing; the signature is stored in _sec.
        ContentValues cv = new ContentValues();
        cv.put("_purchase_token", token);
        cv.put("_order_id", orderId);
        cv.put("_json", json);
        cv.put("_sec", signature);
        cv.put("_userid", user);
        database.replace("CONSUMED", null, cv);
    }

    public ArrayList getConsumed() {
        // Rebuilds each row as a PurchaseRequest from the five values saveConsumed wrote, passed
        // as token, order id, JSON, signature, user id.
        ArrayList purchases = new ArrayList();
        try {
            Cursor cursor = database.query("CONSUMED", null, null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    do {
                        String token = cursor.getString(cursor.getColumnIndex("_purchase_token"));
                        String orderId = cursor.getString(cursor.getColumnIndex("_order_id"));
                        String json = cursor.getString(cursor.getColumnIndex("_json"));
                        String sec = cursor.getString(cursor.getColumnIndex("_sec"));
                        String userid = cursor.getString(cursor.getColumnIndex("_userid"));
                        PurchaseRequest purchase = new PurchaseRequest(token, orderId, json, sec, userid);
                        purchases.add(purchase);
                    } while (cursor.moveToNext());
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return purchases;
    }

    /**
     * Deletes by _order_id rather than by purchase token, so every row carrying that order id is
     * removed.
     */
    public void deleteConsumed(String orderId) {
        database.delete("CONSUMED", "_order_id=?", new String[]{orderId});
    }

}
