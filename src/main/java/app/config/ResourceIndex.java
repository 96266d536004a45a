/*
 * Keeps in-memory registries keyed by int id: named pages, active pages, tasks, groups and pending
 * items, plus plain lists of events and rules. Put methods store each object under its own id, get
 * methods look up by id, and the collection getters copy the values into fresh lists while holding
 * that map's lock. Pages from either page map are also treated as Channels whose entries map int
 * keys to Layers. loadSlot parses a ';'-separated string into such a Layer, and retainKeys,
 * packKeys and deleteKey prune those entries. Removing an active page or a group keeps the groups
 * map in step with the groupIds that active pages still carry.
 */
package app.config;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;

public final class ResourceIndex {

    private int activeId;
    public int offset;
    public boolean enabled;
    public boolean dirty;
    public ArrayList<Layer> rules;
    public java.lang.String tag;
    public ClientFactory config;
    public boolean visible;
    public int index;
    public int limit;
    
    /**
     * Element by id; filled by parseNamedPages and putNamedPage, and searched by name in
     * findNamedPage.
     */
    private SparseArray namedPages;
    /**
     * PlanetConfig by id; its monitor also guards the groups removals done in removeActivePage and
     * removeGroup.
     */
    private SparseArray activePages;
    /**
     * PlanetConfig by id, where each task also carries a groupId so removeTasksForGroup can drop
     * them in bulk.
     */
    private SparseArray tasks;
    private SparseArray groups;
    private ArrayList<Event> events;
    /**
     * Group2 by id, kept apart from groups until taken out with removePending.
     */
    private SparseArray pendingItems;

    public ResourceIndex(ClientFactory clientFactory) {
        this.limit = 50;
        this.index = 0;
        this.visible = true;
        this.namedPages = new SparseArray();
        this.activePages = new SparseArray();
        new SparseArray();
        this.tasks = new SparseArray();
        this.groups = new SparseArray();
        this.pendingItems = new SparseArray();
        this.events = new ArrayList<Event>();
        this.config = new ClientFactory();
        this.dirty = false;
        this.rules = new ArrayList<Layer>();
        this.tag = "";
        // A null factory falls back to a fresh ClientFactory, so config is never left null by the
        // constructor.
        if (clientFactory == null) {
            this.config = new ClientFactory();
        }
        else {
            this.config = clientFactory;
        }
    }
    
    public final int[] retainKeys(final int n, final int n2) {
        Channel channel;
        // A selector of 0 picks namedPages and any other value picks activePages; packKeys,
        // deleteKey and loadSlot make the same choice.
        if (n == 0) {
            channel = (Channel) this.namedPages.get(n2);
        }
        else {
            channel = (Channel) this.activePages.get(n2);
        }
        int[] array;
        if (channel != null) {
            // Keys come out in SparseArray order, which is ascending, and are copied before
            // clear() empties the channel, so the caller gets the keys that were just dropped.
            array = new int[channel.entries.size()];
            for (int i = 0; i < channel.entries.size(); ++i) {
                array[i] = channel.entries.keyAt(i);
            }
            channel.entries.clear();
        }
        else {
            // A missing page yields null rather than an empty array.
            array = null;
        }
        return array;
    }
    
    /**
     * Drops every entry whose key is not in list and returns the dropped keys; for entries {1, 4,
     * 7} and list [4] it returns [1, 7] and leaves only 4.
     */
    public final ArrayList packKeys(final ArrayList<Integer> list, final int n, final int n2) {
        Channel channel;
        if (n == 0) {
            channel = (Channel) this.namedPages.get(n2);
        }
        else {
            channel = (Channel) this.activePages.get(n2);
        }
        final ArrayList<Integer> list2 = new ArrayList<Integer>();
        if (channel != null) {
            for (int i = 0; i < channel.entries.size(); ++i) {
                if (!list.contains(channel.entries.keyAt(i))) {
                    list2.add(channel.entries.keyAt(i));
                }
            }
            // Removal waits for a second pass because deleting inside the index loop would shift
            // later entries and skip some.
            final Iterator<Integer> iterator = list2.iterator();
            while (iterator.hasNext()) {
                // The explicit int cast unboxes the key so the call removes by key.
                channel.entries.remove((int) iterator.next());
            }
        }
        return list2;
    }
    
    /**
     * Returns null for an unknown id; the delete then changes nothing.
     */
    public final Group2 removePending(final int n) {
        final Group2 group2 = (Group2) this.pendingItems.get(n);
        this.pendingItems.delete(n);
        return group2;
    }
    
    public final ArrayList removeTasksForGroup(final int n) {
        final ArrayList<PlanetConfig> list = new ArrayList<PlanetConfig>();
        synchronized (this.tasks) {
            // Collecting first and deleting afterwards avoids shifting indices mid-scan, and the
            // whole pass holds the tasks lock.
            for (int i = 0; i < this.tasks.size(); ++i) {
                final PlanetConfig planetConfig = (PlanetConfig) this.tasks.valueAt(i);
                if (planetConfig.groupId == n) {
                    list.add(planetConfig);
                }
            }
            final Iterator<PlanetConfig> iterator = list.iterator();
            while (iterator.hasNext()) {
                // Deletes by the task's own id, which matches the key because putTask stores each
                // task under that id.
                this.tasks.delete(iterator.next().id);
            }
            return list;
        }
    }
    
    /**
     * Removes one active page and drops its group when no other active page still carries the same
     * groupId. An unknown n changes nothing.
     */
    public final void removeActivePage(final int n) {
        synchronized (this.activePages) {
            final SparseArray activePages = this.activePages;
            if (activePages != null) {
                final PlanetConfig planetConfig = (PlanetConfig) activePages.get(n);
                if (planetConfig == null) return;
                this.activePages.delete(n);
                boolean shared = false;
                // The scan runs after the delete, so the page being removed never counts as still
                // sharing its group.
                for (int i = 0; i < this.activePages.size(); ++i) {
                    if (((PlanetConfig) this.activePages.valueAt(i)).groupId == planetConfig.groupId) {
                        shared = true;
                    }
                }
                // The group goes once no active page refers to it anymore
                if (!shared) {
                    this.groups.remove(planetConfig.groupId);
                }
            }
        }
    }
    
    public final void removeGroup(final int n) {
        synchronized (this.activePages) {
            if (this.activePages != null) {
                // Walking from the end keeps the remaining indices valid while matching pages are
                // removed.
                for (int i = this.activePages.size() - 1; i >= 0; --i) {
                    if (((PlanetConfig) this.activePages.valueAt(i)).groupId == n) {
                        final SparseArray activePages = this.activePages;
                        activePages.remove(activePages.keyAt(i));
                    }
                }
                // The group is dropped even when no active page carried it.
                this.groups.remove(n);
            }
        }
    }
    
    /**
     * Returns the removed Element, or null when none was stored under n.
     */
    public final Element removeNamedPage(final int n) {
        synchronized (this.namedPages) {
            final SparseArray namedPages = this.namedPages;
            if (namedPages != null) {
                final Element element = (Element) namedPages.get(n);
                this.namedPages.delete(n);
                return element;
            }
            return null;
        }
    }
    
    /**
     * An unknown page or an unknown key n3 leaves everything unchanged.
     */
    public final void deleteKey(final int n, final int n2, final int n3) {
        Channel channel;
        if (n == 0) {
            channel = (Channel) this.namedPages.get(n2);
        }
        else {
            channel = (Channel) this.activePages.get(n2);
        }
        if (channel != null) {
            channel.entries.remove(n3);
        }
    }
    
    public final void setActiveId(final int activeId) {
        this.activeId = activeId;
    }
    
    public final void addEvent(final int n, final int n2, final int n3) {
        this.events.add(new Event(n, n2, n3));
    }
    
    public final void addRule(final int n, final int n2, final int n3, final java.lang.String s) {
        final Layer layer = new Layer();
        java.lang.String string = s;
        // The name is stored with a trailing "_", so "rock" becomes "rock_" and "rock_" stays as
        // is.
        if (!s.endsWith("_")) {
            string = s + "_";
        }
        layer.insert(new PlanetInfo(n, n2, n3, string));
        layer.tick = n;
        layer.phase = n2;
        this.rules.add(layer);
    }
    
    public final void putTask(final PlanetConfig planetConfig) {
        synchronized (this.tasks) {
            this.tasks.put(planetConfig.id, planetConfig);
        }
    }
    
    public final void putPending(final Group2 group2) {
        synchronized (this.pendingItems) {
            this.pendingItems.put(group2.id, group2);
        }
    }
    
    public final void putActivePage(final PlanetConfig planetConfig) {
        synchronized (this.activePages) {
            this.activePages.put(planetConfig.id, planetConfig);
        }
    }
    
    public final void putGroup(final Group2 group2) {
        synchronized (this.groups) {
            this.groups.put(group2.id, group2);
        }
    }
    
    public final void putNamedPage(final Element element) {
        synchronized (this.namedPages) {
            // An existing entry under the same id is removed before the new one is put, so the new
            // Element takes its place.
            if (this.namedPages.get(element.id) != null) {
                this.namedPages.remove(element.id);
            }
            this.namedPages.put(element.id, element);
        }
    }
    
    /**
     * Parses s into a Layer built from n3, the format code and n4, then stores it in the chosen
     * page under key n3; a missing page returns before any parsing, and malformed numbers throw.
     */
    public final void loadSlot(final int n, final int n2, final int n3, final int n4, final java.lang.String s) {
        Channel channel;
        if (n == 0) {
            channel = (Channel) this.namedPages.get(n2);
        }
        else {
            channel = (Channel) this.activePages.get(n2);
        }
        if (channel == null) {
            return;
        }
        final java.lang.String[] split = s.split(";");
        // The first field is the format code; only 1 and 2 add shapes, and any other code stores
        // an empty Layer.
        final int int1 = Integer.parseInt(split[0]);
        final Layer layer = new Layer(n3, int1, n4);
        if (int1 == 1) {
            // Format 1 reads groups of four fields (name, x, y, value) from index 1 and never
            // reads the last field as a name; "1;a;3;4;5;z" yields one shape.
            for (int k = 1; k < split.length - 1; k += 4) {
                java.lang.String s2;
                if (split[k].endsWith("_")) {
                    s2 = split[k];
                }
                else {
                    s2 = split[k] + "_";
                }
                // Both coordinates are doubled by the shift, so 3 and 4 become 6 and 8.
                layer.addShape(Integer.parseInt(split[k + 1]) << 1, Integer.parseInt(split[k + 2]) << 1, Integer.valueOf(split[k + 3]), s2);
            }
        }
        else if (int1 == 2) {
            final int left = Integer.parseInt(split[1]);
            final int count = Integer.parseInt(split[2]);
            // Format 2 holds left, a shape count, count groups of four fields, then comma lists of
            // xs and ys; with count 2, shapes start at 3 and 7 and the lists sit at 11 and 12.
            final int end = count * 4 + 3;
            for (int j = 3; j < end; j += 4) {
                java.lang.String string2;
                if (split[j].endsWith("_")) {
                    string2 = split[j];
                }
                else {
                    string2 = split[j] + "_";
                }
                final int n7 = Integer.parseInt(split[j + 1]) << 1;
                final int n6 = Integer.parseInt(split[j + 2]) << 1;
                final int value = Integer.valueOf(split[j + 3]);
                // A leading "-" marks a shape that is also kept among the extras
                if (string2.startsWith("-")) {
                    // The dash test runs after the "_" suffix is added, so "-rock" is stored as
                    // "rock_" and its PlanetInfo also goes into extras.
                    final PlanetInfo planetInfo = layer.addShape(n7, n6, value, string2.substring(1));
                    layer.extras.add(planetInfo);
                }
                else {
                    layer.addShape(n7, n6, value, string2);
                }
            }
            final java.lang.String[] split2 = split[end].split(",");
            final int[] array = new int[split2.length];
            for (int i = 0; i < split2.length; ++i) {
                array[i] = Integer.parseInt(split2[i]);
            }
            final java.lang.String[] split3 = split[end + 1].split(",");
            final int[] array2 = new int[split3.length];
            for (int i = 0; i < split3.length; ++i) {
                array2[i] = Integer.parseInt(split3[i]);
            }
            layer.left = left;
            layer.xs = array;
            layer.top = 0;
            layer.ys = array2;
        }
        // A Layer already stored under n3 is replaced.
        channel.entries.put(n3, layer);
    }
    
    public final void clearEvents() {
        this.events.clear();
    }
    
    public final void clearRules() {
        this.rules.clear();
    }
    
    /**
     * Returns the live list, so the caller's changes and later clearEvents calls affect the same
     * object.
     */
    public final ArrayList getEvents() {
        return this.events;
    }
    
    public final PlanetConfig getTask(final int n) {
        return (PlanetConfig) this.tasks.get(n);
    }
    
    public final Group2 getPending(final int n) {
        return (Group2) this.pendingItems.get(n);
    }
    
    public final PlanetConfig getActivePage(final int n) {
        return (PlanetConfig) this.activePages.get(n);
    }
    
    public final Group2 getGroup(final int n) {
        return (Group2) this.groups.get(n);
    }
    
    public final ArrayList getGroups() {
        final ArrayList<Object> list = new ArrayList<Object>();
        if (this.groups == null) {
            return list;
        }
        synchronized (this.groups) {
            if (this.groups != null) {
                for (int i = 0; i < this.groups.size(); ++i) {
                    list.add(this.groups.valueAt(i));
                }
            }
            return list;
        }
    }
    
    /**
     * Copies the values under the lock so callers can iterate without holding it.
     */
    public final ArrayList getActivePages() {
        if (this.activePages == null) {
            return new ArrayList();
        }
        final ArrayList<PlanetConfig> list = new ArrayList<PlanetConfig>(this.activePages.size());
        synchronized (this.activePages) {
            if (this.activePages != null) {
                for (int i = 0; i < this.activePages.size(); ++i) {
                    list.add((PlanetConfig)this.activePages.valueAt(i));
                }
            }
            return list;
        }
    }
    
    public final int getActiveId() {
        return this.activeId;
    }
    
    public final Element getNamedPage(final int n) {
        return (Element) this.namedPages.get(n);
    }
    
    /**
     * Linear scan in key order; the first page whose name equals s wins, and null means no match.
     */
    public final Element findNamedPage(final java.lang.String s) {
        for (int i = 0; i < this.namedPages.size(); ++i) {
            if (((Element) this.namedPages.valueAt(i)).name.equals(s)) {
                return (Element) this.namedPages.valueAt(i);
            }
        }
        return null;
    }
    
    public final int getNamedPageCount() {
        return this.namedPages.size();
    }
    
    public final java.lang.String getPageName(final int n) {
        synchronized (this.namedPages) {
            final Element element = (Element)this.namedPages.get(n);
            if (element == null) {
                // An unknown id gives an empty string rather than null.
                return "";
            }
            return element.name;
        }
    }
    
    public final ArrayList getNamedPages() {
        if (this.namedPages == null) {
            return new ArrayList();
        }
        final ArrayList<Element> list = new ArrayList<Element>(this.namedPages.size());
        synchronized (this.namedPages) {
            if (this.namedPages != null) {
                for (int i = 0; i < this.namedPages.size(); ++i) {
                    list.add((Element)this.namedPages.valueAt(i));
                }
            }
            return list;
        }
    }
    
    /**
     * True when some group has at least one slot; a group whose slots are null has none.
     */
    public final boolean hasAnyGroupData() {
        boolean b = false;
        // Every group is checked without an early exit; the result turns true once any group has a
        // non-empty slots list.
        for (int i = 0; i < this.groups.size(); ++i) {
            final Group2 group2 = (Group2) this.groups.valueAt(i);
            if (group2 != null) {
                final boolean b2 = group2.slots != null;
                boolean b3;
                if (b2 && group2.slots.size() > 0) {
                    b3 = true;
                }
                else {
                    b3 = false;
                }
                if (b2 & b3) {
                    b = true;
                }
            }
        }
        return b;
    }
    
    public final void parseNamedPages(final java.lang.String s) {
        synchronized (this.namedPages) {
            // Tokens are separated by any whitespace run, and leading or trailing whitespace is
            // trimmed first.
            final java.lang.String[] split = s.trim().split("\\s+");
            final int length = split.length;
            int i = 0;
            while (i < length) {
                Element parseTokens;
                try {
                    parseTokens = Element.parseTokens(split, i);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    // A parse failure prints the stack trace and aborts the rest of the string,
                    // but pages already put stay in the map.
                    throw (NumberFormatException) ex;
                }
                // The fourth token of a record decides how many tokens the record spans
                final int n = Integer.parseInt(split[i + 3]);
                if (n <= 0) {
                    // A count of zero or below spans five tokens per unit plus five, so -2
                    // advances 15 tokens and 0 advances 5; any positive count advances 6.
                    i = Math.abs(n) * 5 + 5 + i;
                }
                else {
                    i += 6;
                }
                // A later record with the same id replaces the earlier one.
                this.namedPages.put(parseTokens.id, parseTokens);
            }
        }
    }
}
