/*
 * Lets the host's bottom sheet be dragged once this runs. If the host has no behavior set,
 * Kotlin's uninitialized-property exception is thrown instead.
 */
package browser.ui;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import kotlin.jvm.internal.Intrinsics;

public final class BehaviorExpandRunnable implements Runnable {
  public final BrowserBottomSheetFragment host;

  public BehaviorExpandRunnable(BrowserBottomSheetFragment host) {
    this.host = host;
  }

  @Override
  public final void run() {
    BrowserBottomSheetFragment host = this.host;
    Intrinsics.checkNotNullParameter(host, "this$0");
    BottomSheetBehavior behavior = BrowserBottomSheetFragment.getSheetBehavior(host);
    if (behavior != null) {
      behavior.setDraggable(true);
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("behavior");
      // Not reached, because the call above always throws.
      throw null;
    }
  }
}
