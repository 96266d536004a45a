/*
 * Dismisses the owning countdown dialog when the view is clicked.
 */
package browser.ui;

import android.view.View;

public final class ClickCallback implements View.OnClickListener {
  public final CountdownOfferDialog owner;

  public ClickCallback(CountdownOfferDialog owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    CountdownOfferDialog.dismissDialog(owner);
  }
}
