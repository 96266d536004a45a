/*
 * Handles clicks for two fragments chosen by kind: kind 0 dismisses a BrowserDialogFragment and
 * any other kind updates the scroll buttons of a ChatFragment.
 */
package browser.ui;

import android.view.View;

import me.zennovex.galaxy.fragments.ChatFragment;

public final class FragmentClickListener implements View.OnClickListener {
  public final int kind;
  public final androidx.fragment.app.Fragment fragment;

  public FragmentClickListener(int kind, androidx.fragment.app.Fragment fragment) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    // The fragment must match the kind, or the cast throws ClassCastException.
    switch (kind) {
      case 0:
        BrowserDialogFragment clickListener2 = (BrowserDialogFragment) this.fragment;
        clickListener2.dismiss();
        return;
      default:
        ChatFragment clickListener1 = (ChatFragment) this.fragment;
        int i1 = ChatFragment.INITIAL_THEME;
        clickListener1.updateScrollButtons();
        return;
    }
  }
}
