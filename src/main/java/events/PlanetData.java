package events;

/**
 * The planet scene's API (PlanetFragment) as handed to its listener.
 */
public interface PlanetData {
}
