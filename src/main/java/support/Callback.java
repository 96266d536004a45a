package support;

/**
 * Stands for Play Core's logger, which the library keeps internal. BroadcastRegistry only stores it.
 */
public class Callback {
}
