package analytics;

import java.util.Map;

/**
 * An analytics event raised by a page: its name, parameters and the sinks it goes to (flags: 1
 * AppMetrica, 2 event logger, 4 application analytics).
 */
public final class AnalyticsEvent {
    /**
     * Sinks are bits and combine: 3 sends to AppMetrica and the event logger, 7 to all three.
     */
    public final int flags;
    public final String name;
    public final Map params;

    public AnalyticsEvent(int flags, String name, Map params) {
        this.flags = flags;
        this.name = name;
        this.params = params;
    }
}
