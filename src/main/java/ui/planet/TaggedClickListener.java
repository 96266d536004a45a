/*
 * One click listener type that serves two kinds of target, chosen by kind. Kind 0 hides a
 * MiniInfoPanel sheet, and any other kind toggles a ConfirmDialogFragment check.
 */
package ui.planet;

import android.view.View;

import me.zennovex.galaxy.fragments.ConfirmDialogFragment;

public final class TaggedClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public TaggedClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MiniInfoPanel.hideSheet((MiniInfoPanel) target);
                return;
            }
            // Any nonzero kind, for example 1 or 5, lands here, so target must be a
            // ConfirmDialogFragment or the cast throws.
            default: {
                ConfirmDialogFragment.toggleCheck((ConfirmDialogFragment) target);
                return;
            }
        }
    }
}
