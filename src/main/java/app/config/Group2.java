package app.config;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import me.zennovex.galaxy.planet.MenuAddonItem;

/**
 * An object definition (OBJ_DEF): its views, the menus for the object and for users, the menus
 * per user status and the statuses, saved in OBJ_DEFS as JSON.
 */
public final class Group2 {
    public int id;
    public int version;
    public String language;
    public String name;
    /**
     * Lists and maps start empty, never null, so readers can iterate without checks.
     */
    public ArrayList<ViewDef> views = new ArrayList<>();
    public SparseArray<MenuAddonItem> menuesObject = new SparseArray<>();
    public SparseArray<MenuAddonItem> menuesUser = new SparseArray<>();
    public SparseArray<ArrayList> statusUserMenues = new SparseArray<>();
    /**
     * Keyed by the status name, while the menus are keyed by int.
     */
    public HashMap<String, StatusItem> statusItems = new HashMap<>();
    public ArrayList slots = new ArrayList();
    public String groupTag;
    public String owner;
    public int groupId;
}
