/*
 * Adapts a sequence to Iterable; each loop asks the sequence for a new iterator.
 */
package app.collect

internal class IterableSequence<T : Any?>(private val sequence: Sequence<T>) : Iterable<T> {
    override fun iterator(): Iterator<T> = sequence.iterator()
}
