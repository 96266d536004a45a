package ui.planet;

import android.view.View;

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
        // On the first settling (2), peek height is set once to at most 6 rows. For example, 9
        // items with 48px rows gives 288px.
        if (state == 2 && !menuSheetFragment.peekApplied) {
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
        // Collapsing or settling after being expanded (3) hides the sheet instead of letting it
        // rest collapsed.
        if (state != 4 && state != 2 || menuSheetFragment.lastState != 3) {
            if (state != 4 && state != 3) {
                if (state == 5) {
                    int previous = menuSheetFragment.lastState;
                    // Only a hide that follows a resting state dismisses the dialog. The initial
                    // hidden state (lastState 5) does not.
                    if (previous == 4 || previous == 3) {
                        menuSheetFragment.dismissAllowingStateLoss();
                    }
                }
            } else {
                menuSheetFragment.rootView.setOnClickListener(new SheetHideClickListener(this));
                menuSheetFragment.adapter.notifyDataSetInvalidated();
                // A hide requested by an item click is applied once the sheet rests.
                if (menuSheetFragment.targetState == 5) {
                    menuSheetFragment.behavior.setState(5);
                }
                menuSheetFragment.lastState = state;
            }
        } else {
            menuSheetFragment.targetState = 5;
            menuSheetFragment.behavior.setState(5);
        }
    }

    @Override
    public final void onLayout(View view) {
    }
}
