package me.zennovex.galaxy.views.planetview;

/**
 * State of an avatar in the planet view (declared by PlanetOverlayView, not used yet).
 */
public class PlanetViewState {
}
