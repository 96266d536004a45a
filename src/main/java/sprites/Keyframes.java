package sprites;

import java.util.ArrayList;

/**
 * Placeholder for an object view that is still being fetched; the fetched sprite takes its place
 * and position.
 */
public class Keyframes extends Sprite {
    /**
     * Kept apart from bitmaps; Sprite's drawing and measuring never read this list.
     */
    public ArrayList frames = new ArrayList();

    public Keyframes(int id) {
        super(id);
    }
}
