/*
 * Sends its label and item list to the host action bar's menu-changed callback on each click.
 */
package browser.ui;

import android.view.View;

import java.util.List;

public final class ListClickListener implements View.OnClickListener {
  public final BrowserActionBar host;
  public final List items;
  public final String label;

  public ListClickListener(BrowserActionBar host, List items, String category) {
    this.host = host;
    this.items = items;
    this.label = category;
  }

  @Override
  public final void onClick(View view) {
    host.getOnMenuChanged().invoke(label, items);
  }
}
