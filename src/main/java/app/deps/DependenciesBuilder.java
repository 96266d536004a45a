package app.deps;

import java.util.ArrayList;
import java.util.List;

/** Collects the modules the application is built from. */
public final class DependenciesBuilder {
    private final List<Object> modules = new ArrayList<>();

    public DependenciesBuilder add(Object module) {
        modules.add(module);
        return this;
    }

    public Dependencies build() {
        // Copies the list, so adding after build() leaves built Dependencies unchanged.
        return new Dependencies(new ArrayList<>(modules));
    }
}
