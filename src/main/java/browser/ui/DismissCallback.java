/*
 * Calls CountdownOfferDialog.confirm on the owner whenever the dialog is dismissed.
 */
package browser.ui;

import android.content.DialogInterface;

public final class DismissCallback implements DialogInterface.OnDismissListener {
  public final CountdownOfferDialog owner;

  public DismissCallback(CountdownOfferDialog owner) {
    this.owner = owner;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    CountdownOfferDialog.confirm(owner);
  }
}
