package ui.planet;

import android.view.View;

public final class SheetHideClickListener implements View.OnClickListener {
    public final MenuSheetCallback callback;

    public SheetHideClickListener(MenuSheetCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // Hides the menu sheet (5). MenuSheetCallback then dismisses the dialog if it was resting.
        this.callback.fragment.behavior.setState(5);
    }
}
