package listeners;

/**
 * The planet screen that app.events.PlanetEventDispatcher hands scene events to.
 */
public interface GalaxyPlanetListener {
}
