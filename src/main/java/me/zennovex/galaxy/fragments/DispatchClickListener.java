/*
 * Click handler keyed by action code. 0 calls dispatch on a PlanetActionPanel's callbacks without
 * touching its bars, and any other code dismisses a MenuDialogFragment. target must have the type
 * its code expects, or the cast throws.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;

final class DispatchClickListener implements View.OnClickListener {

    public final int action;
    final Object target;

    public DispatchClickListener(int value, Object o) {
        action = value;
        target = o;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                PlanetActionPanel panel = (PlanetActionPanel) target;
                panel.callbacks.dispatch();
                break;
            }
            default: {
                ((MenuDialogFragment) target).dismiss();
                break;
            }
        }
    }

}
