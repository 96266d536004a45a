/*
 * Serves two dialogs: kind 0 hides a BrowserBottomSheetFragment and any other kind cancels a
 * ConfirmationDialogFragment.
 */
package browser.ui;

import android.view.View;

public final class CollapseClickListener implements View.OnClickListener {
  public final int kind;
  public final androidx.fragment.app.DialogFragment fragment;

  public CollapseClickListener(androidx.fragment.app.DialogFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    // The fragment must be of the type that matches the kind, or the cast throws
    // ClassCastException.
    switch (kind) {
      case 0:
        BrowserBottomSheetFragment.hideSheet(
            (BrowserBottomSheetFragment) fragment);
        return;
      default:
        ConfirmationDialogFragment.onCancelClicked(
            (ConfirmationDialogFragment) fragment);
        return;
    }
  }
}
