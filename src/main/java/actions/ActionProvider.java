package actions;

import me.zennovex.galaxy.http.ActionModel;
import me.zennovex.galaxy.http.ConfirmationModel;

/** Runs a chosen menu entry's action, after its confirmation when it has one. */
public interface ActionProvider {
    /**
     * The confirmation passed belongs to the same menu entry as the action.
     */
    void performAction(ActionModel action, ConfirmationModel confirmation);
}
