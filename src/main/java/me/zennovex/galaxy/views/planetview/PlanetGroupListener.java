/*
 * Removes a sprite from the children of every overlay view registered under the model in
 * planetView.loadingMap, and relays out each of those views. The model must be present in the map,
 * because a missing entry gives a null list and the loop throws.
 */
package me.zennovex.galaxy.views.planetview;

import java.util.ArrayList;

import app.widget.ImageLoader;
import app.widget.PlanetOverlayView;

import sprites.Sprite;

final class PlanetGroupListener implements ImageLoader {
    final PlanetView planetView;

    PlanetGroupListener(PlanetView planetView) {
        this.planetView = planetView;
    }

    public final void removeFromGroup(LoadRequest model, Sprite sprite) {
        ArrayList arraylist = (ArrayList) planetView.loadingMap.get(model);

        for (int i = 0; i < arraylist.size(); i++) {
            PlanetOverlayView planetoverlayview = (PlanetOverlayView) arraylist.get(i);
            planetoverlayview.children.remove(sprite);
            planetoverlayview.invalidateLayout();
        }

    }
}
