package app.widget;

import me.zennovex.galaxy.views.planetview.LoadRequest;
import sprites.Sprite;

/**
 * Drops a sprite of a shared load batch from every avatar that shows the batch.
 */
public interface ImageLoader {
    /**
     * request identifies the shared batch; sprite leaves every avatar showing it.
     */
    void removeFromGroup(LoadRequest request, Sprite sprite);
}
