package browser.ui;

import android.view.View;

import me.zennovex.galaxy.fragments.ChatFragment;
import runtime.Intrinsics;

public final class FragmentClickListener implements View.OnClickListener {
  public final int kind;
  public final androidx.fragment.app.z_2 fragment;

  public FragmentClickListener(int kind, androidx.fragment.app.z_2 fragment) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    // Kind 0 expects a BrowserDialogFragment and any other kind a ChatFragment; the cast fails if
    // the fragment passed in doesn't match.
    switch (kind) {
      case 0:
        androidx.fragment.app.v clickListener2 = (BrowserDialogFragment) this.fragment;
        int i2 = BrowserDialogFragment.DEFAULT_STATE;
        Intrinsics.requireNotNullArg("this$0", clickListener2);
        clickListener2.P0();
        return;
      default:
        ChatFragment clickListener1 = (ChatFragment) this.fragment;
        int i1 = ChatFragment.INITIAL_THEME;
        clickListener1.updateScrollButtons();
        return;
    }
  }
}
