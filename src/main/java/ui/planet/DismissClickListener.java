/*
 * Click handler that closes its MenuDialogFragment on any click, whichever view was clicked.
 */
package ui.planet;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final MenuDialogFragment fragment;

    DismissClickListener(MenuDialogFragment fr){

        this.fragment = fr;
    }

    @Override
    public final void onClick(View view) {

        fragment.dismiss();
    }

}
