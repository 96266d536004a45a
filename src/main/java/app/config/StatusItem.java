package app.config;

import java.util.ArrayList;

/**
 * One status of an object definition: the animation phase and the frames it plays.
 */
public final class StatusItem {
    public int phase;
    /**
     * Starts empty; a status with no frames keeps an empty list.
     */
    public ArrayList<FrameRef> refs = new ArrayList<>();
}
