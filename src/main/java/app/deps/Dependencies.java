package app.deps;

import java.util.List;

/** The application's modules; dispose() drops them at shutdown. */
public final class Dependencies {
    private final List<Object> modules;

    Dependencies(List<Object> modules) {
        this.modules = modules;
    }

    public void dispose() {
        // Empties this list in place; the builder's own list is separate.
        modules.clear();
    }
}
