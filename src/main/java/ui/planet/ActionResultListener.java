/*
 * Callback interface that hands one ActionModel to its implementer.
 */
package ui.planet;

import me.zennovex.galaxy.http.ActionModel;

public interface ActionResultListener {
	void onAction(ActionModel am);
}
