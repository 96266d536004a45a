package ab;

/**
 * Marks a view that draws the planet scene's images.
 */
public interface ImageSource {
}
