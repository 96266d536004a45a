/*
 * Dispatches a click by id: 0 dismisses the target dialog, and any other id calls the target
 * panel's onActionClick.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    public final int id;
    /**
     * The type must match id, or the cast in onClick throws ClassCastException.
     */
    final Object target;

    public ActionClickListener(int id, Object self) {
        this.id = id;
        this.target = self;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ((androidx.fragment.app.DialogFragment) this.target).dismiss();
                return;
            default:
                ((PlanetActionPanel) this.target).callbacks.onActionClick();
                return;
        }
    }
}
