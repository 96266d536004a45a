/*
 * Click handler keyed by action code: 0 shows a PlanetActionPanel's primary bar and then calls
 * hide on its callbacks, and any other code dismisses an InputDialogFragment.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;

final class ActionClickListener2 implements View.OnClickListener {

    public final int action;
    final Object target;

    public ActionClickListener2(int value, Object o) {
        action = value;
        target = o;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                PlanetActionPanel panel = (PlanetActionPanel) target;
                PlanetActionPanel.showPrimaryBar(panel);
                panel.callbacks.hide();
                break;
            }
            // Every non-zero code lands here, so target must be an InputDialogFragment or the cast
            // throws.
            default: {
                ((InputDialogFragment) target).dismiss();
                break;
            }
        }
    }

}
