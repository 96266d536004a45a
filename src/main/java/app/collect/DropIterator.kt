/*
 * Skips the first count elements of the wrapped sequence lazily: whichever of hasNext or next runs
 * first discards them, and later calls go straight to the source.
 */
package app.collect

internal class DropIterator<T>(sequence: DropSequence<T>) : Iterator<T> {
    private val source: Iterator<T> = sequence.sequence.iterator()
    private var remaining: Int = sequence.count

    override fun hasNext(): Boolean {
        while (remaining > 0 && source.hasNext()) {
            source.next()
            remaining--
        }

        return source.hasNext()
    }

    override fun next(): T {
        while (remaining > 0 && source.hasNext()) {
            source.next()
            remaining--
        }

        return source.next()
    }

}
