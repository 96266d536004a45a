/*
 * Forwards taps on the input field to the host's onInputFieldClick when the host is an
 * AcGalaxyPlanet; otherwise the tap does nothing.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

final class InputFieldClickListener implements View.OnClickListener {
    final InputDialogFragment owner;

    InputFieldClickListener(InputDialogFragment dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (owner.hostActivity instanceof AcGalaxyPlanet) {
            ((AcGalaxyPlanet) this.owner.hostActivity).onInputFieldClick();
        }
    }
}
