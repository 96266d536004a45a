/*
 * Writes the view, menu and status parts of an object definition as org.json objects, and parses a
 * whole saved definition back into a Group2. Frames are written by framesToJson and read by
 * framesFromJson as {"id","count"} objects. Menus use the same seven keys in menuToJson and
 * menusFromJson. parseObjectDef turns any JSONException, whether from malformed text, a missing
 * required key or a wrong value type, into the checked ObjectDefException.
 */
package me.zennovex.galaxy.util;

import android.util.SparseArray;

import java.util.ArrayList;

import app.config.FrameRef;
import app.config.Group2;
import app.config.StatusItem;
import app.config.ViewDef;

import me.zennovex.galaxy.planet.MenuAddonItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the parts of an object definition (Group2) into JSON and reads a saved definition back.
 */
public final class JSONBuilder {

    /**
     * The checked failure of parseObjectDef. It keeps only the JSON parser's message, not the
     * cause.
     */
    public static class ObjectDefException extends Exception {

        public ObjectDefException(String reason) {
            super(reason);
        }
    }

    /**
     * Only the view's frames are written, as {"frames":[...]}, which is the shape parseObjectDef
     * reads from each entry of "views".
     */
    public static JSONObject viewToJson(ViewDef view) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("frames", framesToJson(view.frames));
        return obj;
    }

    /**
     * Each menu field is written under its own name. These are the keys menusFromJson reads back
     * from an entry's "value".
     */
    public static JSONObject menuToJson(MenuAddonItem item) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("parentId", item.parentId);
        obj.put("id", item.id);
        obj.put("icon", item.icon);
        obj.put("type", item.type);
        obj.put("action", item.action);
        obj.put("priority", item.priority);
        obj.put("text", item.text);
        return obj;
    }

    /**
     * Writes {"phase","refs"}, the shape parseObjectDef reads from each "statuses" entry's value.
     */
    public static JSONObject statusToJson(StatusItem status) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("phase", status.phase);
        obj.put("refs", framesToJson(status.refs));
        return obj;
    }

    /**
     * Reads the JSON that AppDatabase.saveObjectDefinition writes; the id is the "type" field.
     */
    public static Group2 parseObjectDef(String def) throws ObjectDefException {
        try {
            // The version, type and the views and map arrays are required (get*), so a missing one
            // fails the whole parse. The language and the name are optional and become null when
            // absent.
            JSONObject obj = new JSONObject(def);
            Group2 g = new Group2();
            g.version = obj.getInt("version");
            g.language = obj.optString("lngg", null);
            g.id = obj.getInt("type");
            g.name = obj.optString("name", null);
            // what PairCallback checks: the version, the type and the language it was written in
            g.groupTag = String.valueOf(g.version);
            g.groupId = g.id;
            g.owner = g.language;
            JSONArray views = obj.getJSONArray("views");
            for (int i = 0; i < views.length(); i++) {
                ViewDef view = new ViewDef();
                view.frames = framesFromJson(views.getJSONObject(i).getJSONArray("frames"));
                g.views.add(view);
            }
            // The maps are stored as arrays of {"key","value"} entries. A repeated key keeps its
            // last entry, because SparseArray.put replaces the earlier value.
            menusFromJson(obj.getJSONArray("menuesObject"), g.menuesObject);
            menusFromJson(obj.getJSONArray("menuesUser"), g.menuesUser);
            JSONArray statusUserMenues = obj.getJSONArray("statusUserMenues");
            for (int i = 0; i < statusUserMenues.length(); i++) {
                JSONObject entry = statusUserMenues.getJSONObject(i);
                JSONArray ids = entry.getJSONArray("value");
                // Each id is added as the raw value JSONArray.get returns, with no conversion to
                // int.
                ArrayList list = new ArrayList();
                for (int j = 0; j < ids.length(); j++) {
                    list.add(ids.get(j));
                }
                g.statusUserMenues.put(entry.getInt("key"), list);
            }
            JSONArray statuses = obj.getJSONArray("statuses");
            for (int i = 0; i < statuses.length(); i++) {
                JSONObject entry = statuses.getJSONObject(i);
                JSONObject value = entry.getJSONObject("value");
                StatusItem status = new StatusItem();
                status.phase = value.getInt("phase");
                status.refs = framesFromJson(value.getJSONArray("refs"));
                // Unlike statusUserMenues, status entries are keyed by a string.
                g.statusItems.put(entry.getString("key"), status);
            }
            return g;
        } catch (JSONException e) {
            throw new ObjectDefException(e.getMessage());
        }
    }

    /**
     * An empty list gives an empty array. Each frame becomes {"id": id, "count": count}.
     */
    private static JSONArray framesToJson(ArrayList<FrameRef> frames) throws JSONException {
        JSONArray array = new JSONArray();
        for (FrameRef frame : frames) {
            JSONObject f = new JSONObject();
            f.put("id", frame.id);
            f.put("count", frame.count);
            array.put(f);
        }
        return array;
    }

    /**
     * An empty array gives an empty list. A frame missing id or count fails the parse.
     */
    private static ArrayList<FrameRef> framesFromJson(JSONArray array) throws JSONException {
        ArrayList<FrameRef> frames = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject f = array.getJSONObject(i);
            frames.add(new FrameRef(f.getInt("id"), f.getInt("count")));
        }
        return frames;
    }

    private static void menusFromJson(JSONArray array, SparseArray<MenuAddonItem> menus) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            JSONObject m = entry.getJSONObject("value");
            // The arguments follow the constructor's order: parentId, id, icon, type, action,
            // priority, text. A missing action or text becomes null, while a missing int field
            // fails the parse.
            menus.put(entry.getInt("key"), new MenuAddonItem(m.getInt("parentId"), m.getInt("id"), m.getInt("icon"),
                    m.getInt("type"), m.optString("action", null), m.getInt("priority"), m.optString("text", null)));
        }
    }
}
