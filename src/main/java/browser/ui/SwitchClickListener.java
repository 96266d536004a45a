package browser.ui;

import android.view.View;

/**
 * Kind 0 dismisses a SimpleOfferDialog and any other kind confirms a ConfirmationDialogFragment.
 * The target must match the kind, or the cast throws.
 */
public final class SwitchClickListener implements View.OnClickListener {
  public final int kind;
  public final Object target;

  public SwitchClickListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onClick(View view) {
    switch (kind) {
      case 0:
        SimpleOfferDialog.dismissDialog((SimpleOfferDialog) target);
        return;
      default:
        ConfirmationDialogFragment.onOkClicked(
            (ConfirmationDialogFragment) target);
        return;
    }
  }
}
