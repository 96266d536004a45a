package app.widget;

import java.util.ArrayList;

/**
 * A named group of sprites together with the draw phase they belong to.
 */
public final class Scene {
    public ArrayList children = new ArrayList();
    public int phase;

    public Scene(int phase) {
        this.phase = phase;
    }
}
