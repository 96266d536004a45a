package app.deps;

/** The module GalaxyApplication registers; nothing else is known of it. */
public final class DefaultModule {
}
