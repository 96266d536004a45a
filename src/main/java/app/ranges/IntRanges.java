/*
 * Kotlin-style helpers that build integer progressions.
 */
package app.ranges;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

/**
 * Utility functions for working with integer ranges.
 */
public final class IntRanges extends PageEvent {
  public static IntProgression withStep(IntRange range, int step) {
    Intrinsics.checkNotNullParameter(range, "<this>");
    // The step must be positive. Its direction comes from the range instead. For example, a range
    // from 10 down to 1 with step 3 gives IntProgression(10, 1, -3).
    boolean valid = step > 0;
    Integer iStep = step;
    Intrinsics.checkNotNullParameter(iStep, "step");
    if (!valid) {
      throw new IllegalArgumentException("Step must be positive, was: " + iStep + ".");
    }
    int first = range.getFirst();
    int last = range.getLast();
    int step2 = range.getStep();
    return new IntProgression(first, last, step2 > 0 ? step : -step);
  }

  public static IntRange rangeUntil(int $this$rangeUntil, int end) {
    // The end is exclusive, so rangeUntil(0, 5) gives 0..4. An end of Integer.MIN_VALUE gives the
    // empty range, because end - 1 would overflow.
    return end <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY()
        : new IntRange($this$rangeUntil, end - 1);
  }
}
