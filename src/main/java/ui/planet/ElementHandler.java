/*
 * Base for handlers bound to an integer element id; each subclass decides how a sprite is
 * attached.
 */
package ui.planet;

import sprites.Sprite;

public abstract class ElementHandler {
    public int elementId;

    public ElementHandler(int elementId) {
        this.elementId = elementId;
    }

    public abstract void attach(Sprite sp);
}
