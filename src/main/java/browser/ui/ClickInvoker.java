/*
 * Passes the stored key to the host action bar's link-click callback on each click.
 */
package browser.ui;

import android.view.View;

public final class ClickInvoker implements View.OnClickListener {
  public final BrowserActionBar host;
  public final String key;

  public ClickInvoker(BrowserActionBar host, String key) {
    this.host = host;
    this.key = key;
  }

  @Override
  public final void onClick(View v) {
    host.getOnLinkClicked().invoke(key);
  }
}
