/*
 * Contract for removing a Callback that was registered earlier.
 */
package app.callbacks;

public interface Unregistrar {
  void unregister(Callback callback);
}
