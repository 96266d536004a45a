/*
 * Callback that receives a single action name string through addDismissAction.
 */
package ui.planet;

public interface DismissActionListener {
    void addDismissAction(String actionName);
}
