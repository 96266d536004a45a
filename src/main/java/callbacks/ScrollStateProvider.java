package callbacks;

/** A view's content that tells whether it is scrolled down (GalaxySwipeRefreshLayout's pull check). */
public interface ScrollStateProvider {
    /**
     * True when scrolled away from the top, so a pull must not start a refresh.
     */
    boolean isWebScrolled();
}
