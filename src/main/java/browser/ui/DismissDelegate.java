/*
 * Calls SimpleOfferDialog.clearDialog on the owner whenever the dialog is dismissed.
 */
package browser.ui;

import android.content.DialogInterface;

public final class DismissDelegate implements DialogInterface.OnDismissListener {
  public final SimpleOfferDialog owner;

  public DismissDelegate(SimpleOfferDialog owner) {
    this.owner = owner;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    SimpleOfferDialog.clearDialog(owner);
  }
}
