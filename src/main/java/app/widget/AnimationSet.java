/*
 * Holds animation data for one planet id: Keyframes by integer key in frames, and Scene objects by
 * name in scenes, which AnimatedPlanet.setScene reads.
 */
package app.widget;

import android.util.SparseArray;

import java.util.HashMap;

import sprites.Keyframes;

public final class AnimationSet {
    public int planetId;
    public SparseArray frames;
    public HashMap scenes;
    private SparseArray emptyFrames;

    public AnimationSet(int planetId) {
        this.planetId = planetId;
        this.frames = new SparseArray();
        this.scenes = new HashMap();
        this.emptyFrames = new SparseArray();
        new HashMap();
    }

    /**
     * Keyframes with no frames are also recorded in emptyFrames; in both arrays a repeated key
     * replaces the earlier entry.
     */
    public final void addFrame(int key, Keyframes animation) {
        if (animation.frames.size() == 0) {
            this.emptyFrames.put(key, animation);
        }
        this.frames.put(key, animation);
    }
}
