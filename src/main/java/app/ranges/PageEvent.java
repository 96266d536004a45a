package app.ranges;

/**
 * Empty base of the IntRanges facade (the split file-facade of its Kotlin original).
 */
public class PageEvent {
}
