package app.config;

import java.util.ArrayList;

/**
 * One view of an object definition: the frames it shows.
 */
public final class ViewDef {
    /**
     * Starts empty, never null, so a view may have no frames.
     */
    public ArrayList<FrameRef> frames = new ArrayList<>();
}
