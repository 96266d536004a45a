/*
 * Attaches one sprite per element id: it records the sprite in the owner's map, puts it on top of
 * the overlay, and starts it if it is animated.
 */
package ui.planet;

import app.widget.PlanetOverlayView;
import sprites.AnimatedPlanetObject;
import sprites.Sprite;

public final class SingleElementHandler extends ElementHandler {
    final PlanetFragment owner;
    public PlanetOverlayView layer;

    public SingleElementHandler(PlanetFragment owner, int elementId, PlanetOverlayView layer) {
        super(elementId);
        this.owner = owner;
        this.layer = layer;
    }

    @Override
    public final void attach(Sprite sp) {
        // A later attach with the same id overwrites the earlier entry for that id.
        this.owner.spritesById.put(this.elementId, sp);

        this.layer.setTopSprite(sp);
        if (sp instanceof AnimatedPlanetObject) {
            ((AnimatedPlanetObject) sp).start();
        }
    }
}
