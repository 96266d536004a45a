/*
 * Hides the menu sheet owned by the given callback when the view it is set on is clicked;
 * MenuSheetCallback sets it on the fragment's root view.
 */
package ui.planet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetHideClickListener implements View.OnClickListener {
    public final MenuSheetCallback callback;

    public SheetHideClickListener(MenuSheetCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        this.callback.fragment.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
