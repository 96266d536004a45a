package app.config;

/**
 * Told when something it shows has changed and should be drawn again.
 */
public interface RefreshListener {
    /**
     * ChatMessage holds one of these in its refreshListener field.
     */
    void onRefresh();
}
