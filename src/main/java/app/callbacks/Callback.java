package app.callbacks;

/**
 * A callback that was registered and that an Unregistrar removes again.
 */
public interface Callback {
}
