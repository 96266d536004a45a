/*
 * Comparison helpers in which null sorts before any value.
 */
package util;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class NullSafeComparators extends ComparisonBase {
  public static int compareNullable(Comparable left, Comparable right) {
    // The same reference, including two nulls, gives 0. For example, (null, "a") gives -1 and
    // ("a", null) gives 1; otherwise left.compareTo(right) decides.
    return left == right ? 0 : (left == null ? -1 : (right == null ? 1 : left.compareTo(right)));
  }

  public static Comparator comparator() {
    return ComparisonsKt.naturalOrder();
  }
}
