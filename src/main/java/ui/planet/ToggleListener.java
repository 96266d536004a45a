/*
 * Callback that reports an id together with its new enabled state.
 */
package ui.planet;

public interface ToggleListener {
    void onToggle(int id, boolean enabled);
}
