/*
 * Applies the transform to each source element as next is called; hasNext only delegates.
 */
package app.collect

internal class TransformIterator<T, R>(private val transformSequence: TransformSequence<T, R>): Iterator<R> {
    private val iterator = transformSequence.sequence.iterator()

    override fun hasNext(): Boolean = iterator.hasNext()

    override fun next(): R = transformSequence.transform(iterator.next())
}
