package app.widget;

import java.util.ArrayList;

/**
 * One named state of a scene object: its sprites and the draw pass (-1, 0 or 1) they go in.
 */
public final class Scene {
    public final int phase;
    public final ArrayList children = new ArrayList();

    public Scene(int phase) {
        this.phase = phase;
    }
}
