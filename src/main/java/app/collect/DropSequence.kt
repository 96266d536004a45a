package app.collect

/**
 * Lazily skips the first count elements of sequence; count must be zero or more.
 */
internal class DropSequence<T> (internal val sequence: Sequence<T>, internal val count: Int) : Sequence<T>, Droppable<T> {
    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    // Merges consecutive drops into one; nests instead when the total count overflows.
    override fun drop(n: Int): DropSequence<T> {
        // Int addition can wrap past Int.MAX_VALUE to a negative sum, which marks overflow.
        val count = count + n
        return if (count < 0) DropSequence(this, n) else DropSequence(sequence, count)
    }

    override fun iterator(): Iterator<T> = DropIterator(this)
}
