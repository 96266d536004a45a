package sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet's callback: its state changes, and onLayout while the sheet moves.
 */
public abstract class SheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
    public abstract void onLayout(View sheet);

    /**
     * Final, so every slide step reaches onLayout. The offset itself is not passed on.
     */
    @Override
    public final void onSlide(View sheet, float slideOffset) {
        onLayout(sheet);
    }
}
