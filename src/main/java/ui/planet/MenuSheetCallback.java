/*
 * Drives a menu bottom sheet from its state changes. On the first settle it sizes the peek height
 * to the item count. When the sheet rests collapsed or expanded it arms a tap-to-hide listener on
 * the root and records the state. When it reaches hidden from a resting state it dismisses the
 * dialog. A collapse or settle that follows an expanded state is treated as a request to close.
 */
package ui.planet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import me.zennovex.galachat.R;

import sheet.SheetStateCallback;

final class MenuSheetCallback extends SheetStateCallback {

    final MenuSheetFragment fragment;

    MenuSheetCallback(MenuSheetFragment menuSheetFragment) {
        this.fragment = menuSheetFragment;
    }

    @Override
    public final void onStateChanged(View view, int state) {
        MenuSheetFragment menuSheetFragment = fragment;
        // peekApplied makes the peek sizing run once per fragment; the peek is capped at six rows,
        // e.g. 9 items with a 48px row give 288px.
        if (state == BottomSheetBehavior.STATE_SETTLING && !menuSheetFragment.peekApplied) {
            menuSheetFragment.peekApplied = true;
            menuSheetFragment.adapter.notifyDataSetInvalidated();
            int dimension = (int) menuSheetFragment.context.getResources().getDimension(R.dimen.bottom_sheet_peek_size);
            if (dimension > 0) {
                int count = menuSheetFragment.adapter.getCount();
                int i = 6;
                if (count <= 6) {
                    i = count;
                }
                menuSheetFragment.behavior.setPeekHeight(i * dimension, true);
            }
        }
        if (state != BottomSheetBehavior.STATE_COLLAPSED && state != BottomSheetBehavior.STATE_SETTLING || menuSheetFragment.lastState != BottomSheetBehavior.STATE_EXPANDED) {
            if (state != BottomSheetBehavior.STATE_COLLAPSED && state != BottomSheetBehavior.STATE_EXPANDED) {
                if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    int previous = menuSheetFragment.lastState;
                    if (previous == BottomSheetBehavior.STATE_COLLAPSED || previous == BottomSheetBehavior.STATE_EXPANDED) {
                        // Hiding straight from the initial state does not dismiss, because
                        // lastState stays hidden until a resting state has been recorded.
                        menuSheetFragment.dismissAllowingStateLoss();
                    }
                }
            } else {
                menuSheetFragment.rootView.setOnClickListener(new SheetHideClickListener(this));
                menuSheetFragment.adapter.notifyDataSetInvalidated();
                if (menuSheetFragment.targetState == BottomSheetBehavior.STATE_HIDDEN) {
                    menuSheetFragment.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                menuSheetFragment.lastState = state;
            }
        } else {
            menuSheetFragment.targetState = BottomSheetBehavior.STATE_HIDDEN;
            menuSheetFragment.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override
    public final void onLayout(View view) {
    }
}
