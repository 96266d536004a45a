package util;

/**
 * Empty base of the NullSafeComparators facade (the split file-facade of its Kotlin original).
 */
public class ComparisonBase {
}
