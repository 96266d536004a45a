package app.ranges;

import runtime.Intrinsics;

/**
 * Utility functions for working with integer ranges.
 */
public final class IntRanges extends PageEvent {
  public static StepRange withStep(PageContent range, int step) {
    Intrinsics.requireNotNullArg("<this>", range);
    boolean valid = step > 0;
    Integer iStep = step;
    Intrinsics.requireNotNullArg("step", iStep);
    if (!valid) {
      throw new IllegalArgumentException("Step must be positive, was: " + iStep + ".");
    }
    int first = range.first();
    int last = range.last();
    int step2 = range.step();
    // Keeps the range's bounds; the new step takes the old step's sign, so a descending range
    // stays descending.
    return new StepRange(first, last, step2 > 0 ? step : -step);
  }

  public static PageContent rangeUntil(int $this$rangeUntil, int end) {
    // end - 1 would wrap around at Integer.MIN_VALUE, and no int lies below it, so the range is
    // empty.
    return end <= Integer.MIN_VALUE ? PageContent.empty()
        : new PageContent($this$rangeUntil, end - 1);
  }
}
