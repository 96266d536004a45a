/*
 * Holds an ordered list of shapes whose insertion side depends on the layer type, plus depth,
 * density and grid fields.
 */
package app.config;

import java.util.ArrayList;

public final class Layer {
    public ArrayList shapes;
    public ArrayList extras;
    public int density;
    public int tick;
    public int phase;
    public int layerType;
    public int depth;

    public int[] xs;
    public int[] ys;
    public int top;
    public int left;
    public int rowCount;
    public int colCount;
    public boolean enabled = true;

    public Layer() {
        // Defaults to depth 0, type 1 and density 0, so a plain layer prepends its shapes.
        this(0, 1, 0);
    }
    public Layer(int level, int type, int thickness) {
        this.layerType = type;
        this.shapes = new ArrayList();
        this.extras = new ArrayList();
        this.depth = level;
        this.density = thickness;
    }

    /**
     * Places the shape the same way as insert, but builds it from the arguments and returns it to
     * the caller.
     */
    public final PlanetInfo addShape(int x, int y, int diameter, String tag) {
        PlanetInfo planetInfo = new PlanetInfo(x, y, diameter, tag);
        if (this.layerType == 2) {
            this.shapes.add(planetInfo);
        } else {
            this.shapes.add(0, planetInfo);
        }
        return planetInfo;
    }

    public final void insert(PlanetInfo c) {
        // Type 2 appends; every other type inserts at the front, so the last shape added comes
        // first.
        if (this.layerType == 2) {
            this.shapes.add(c);
        } else {
            this.shapes.add(0, c);
        }
    }
}
