package app.config;

/**
 * Settings object that ResourceIndex keeps; the code reads nothing from it.
 */
public final class ClientFactory {
}
