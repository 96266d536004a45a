/*
 * Wraps an iterator as a sequence; every iterator() call returns that same iterator.
 */
package app.collect

internal class IteratorSequence<T : Any?>(private val iterator: Iterator<T>) : Sequence<T> {
    override fun iterator(): Iterator<T> = iterator
}
