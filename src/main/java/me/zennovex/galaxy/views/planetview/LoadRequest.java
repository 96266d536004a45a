package me.zennovex.galaxy.views.planetview;

import java.util.ArrayList;

import app.widget.ImageLoader;
import sprites.Sprite;

/**
 * A batch of sprites loaded for several avatars at once (the fleets that share it wait in the
 * planet view until it is ready).
 */
public class LoadRequest {
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList sprites = new ArrayList();
    ImageLoader loader;
    float scale = 1f;

    public LoadRequest() {
    }

    public LoadRequest(LoadRequest other) {
        names.addAll(other.names);
        // The copy shares the same Sprite objects and does not take the loader.
        sprites.addAll(other.sprites);
        scale = other.scale;
    }

    /**
     * Keeps the given list itself, so later changes to it show up here.
     */
    public final void setNames(ArrayList<String> names) {
        this.names = names;
    }

    public final void add(Sprite sprite) {
        // A new sprite is rescaled to the batch's scale before it joins.
        sprite.rescale(scale);
        sprites.add(sprite);
    }

    public final void setLoader(ImageLoader loader) {
        this.loader = loader;
    }

    public final void setScale(float scale) {
        this.scale = scale;
        for (int n = 0; n < sprites.size(); n++) {
            ((Sprite) sprites.get(n)).rescale(scale);
        }
    }

    /** Ready once every sprite of the batch has all its bitmaps. */
    public final boolean isReady() {
        for (int n = 0; n < sprites.size(); n++) {
            // State 2 means every bitmap of the sprite has loaded. An empty batch counts as ready.
            if (((Sprite) sprites.get(n)).state != 2) {
                return false;
            }
        }
        return true;
    }
}
