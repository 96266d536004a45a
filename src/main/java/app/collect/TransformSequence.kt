/*
 * Lazy mapping sequence: each iterator() call starts a fresh TransformIterator over the source.
 */
package app.collect

internal class TransformSequence<T, R>(
    internal val sequence: Sequence<T>,
    internal val transform: (T) -> R
) : Sequence<R> {
    override fun iterator(): Iterator<R> = TransformIterator(this)
}
