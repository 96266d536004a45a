package browser.ui;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import runtime.Intrinsics;

public final class BehaviorExpandRunnable implements Runnable {
  public final BrowserBottomSheetFragment host;

  public BehaviorExpandRunnable(BrowserBottomSheetFragment host) {
    this.host = host;
  }

  @Override
  public final void run() {
    BrowserBottomSheetFragment host = this.host;
    Intrinsics.requireNotNullArg("this$0", host);
    BottomSheetBehavior behavior = BrowserBottomSheetFragment.getSheetBehavior(host);
    // A null behavior is reported through throwUninitialized; the throw after it keeps this path
    // from ever returning normally.
    if (behavior != null) {
      behavior.U(true);
    } else {
      Intrinsics.throwUninitialized("behavior");
      throw null;
    }
  }
}
