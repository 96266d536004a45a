/*
 * Replaces the placeholder child of an animated group that shares this element's id with a loaded
 * sprite, and records that sprite in the owning fragment's id-to-sprite map.
 */
package ui.planet;

import app.callback.BitmapCallback;
import app.widget.AnimatedPlanet;
import sprites.Sprite;

public final class ListElementHandler extends ElementHandler {
    final PlanetFragment owner;
    public AnimatedPlanet group;

    public ListElementHandler(PlanetFragment owner, int elementId, AnimatedPlanet group) {
        super(elementId);
        this.owner = owner;
        this.group = group;
    }

    @Override
    public final void attach(Sprite sp) {
        this.owner.spritesById.put(this.elementId, sp);
        // replace the placeholder with the same index, keeping its position and callbacks
        for (int i = 0, ln = this.group.activeChildren.size(); i < ln; ++i) {
            Sprite s = (Sprite) this.group.activeChildren.get(i);
            if (s.id == this.elementId) {

                sp.setPosition(s.getX(), s.getY());

                // Removing and then inserting at index i keeps the sprite in the placeholder's
                // slot in draw order; only the first matching child is replaced.
                this.group.activeChildren.remove(i);
                this.group.activeChildren.add(i, sp);

                for (BitmapCallback callback : s.callbacks) {
                    sp.addCallback(callback);
                }

                return;
            }
        }
    }
}
