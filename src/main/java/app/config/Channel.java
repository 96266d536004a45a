package app.config;

import android.util.SparseArray;

/**
 * Base of a scene entry (Element, PlanetConfig): its id, source tag, the drawn layers and the
 * slot entries that ResourceIndex fills.
 */
public class Channel {
    // Grid offsets used by Element.addGrid; the server's table is not known, so every cell
    // starts at the origin.
    public static int[] rowOffsets = new int[50];
    public static int[] colOffsets = new int[48];

    public int id;
    public String source;
    public SparseArray<Layer> layers = new SparseArray<>();
    // one map: the slot entries ResourceIndex loads are the layers the scene draws
    public SparseArray<Layer> entries = layers;
    public int order;
    // The scene looks an avatar up by id, so its slot is the same value.
    public int slot;
    public String label;
    public int index;
    public int userId;
    public float posX;
    public float y;
    public float z;

    public Channel(int id) {
        this.id = id;
        this.slot = id;
    }

    /**
     * Adds a named part to the layer keyed by sign: 1 for a plain part, -1 for a "+" part, whose
     * x is mirrored. Element.load replaces exactly these two layers.
     */
    public final void addPart(int sign, int flag, String code, String x, String y, String z) {
        // Layers are made on first use, one per sign.
        Layer layer = this.layers.get(sign);
        if (layer == null) {
            layer = new Layer();
            this.layers.put(sign, layer);
        }
        // Example: sign -1 with x "12" stores x -12. A non-numeric x, y or z throws
        // NumberFormatException. The path gets the "hb/" prefix.
        layer.insert(new PlanetInfo(Integer.parseInt(x) * sign, Integer.parseInt(y), Integer.parseInt(z), "hb/" + code));
    }

    public final void setOrder(int order) {
        this.order = order;
    }
}
