package runtime

/**
 * Walks an array front to back as a read-only iterator, and every call to remove throws.
 */
internal class ArrayIterator(
    array: Array<Any?>
) : MutableIterator<Any?> {
    private var index = 0
    private val array: Array<Any?> = array

    override fun hasNext(): Boolean {
        return index < array.size
    }

    override fun next(): Any? {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoing the increment keeps a failed next at the end position, and the failure is
            // reported as NoSuchElementException.
            index--
            throw NoSuchElementException(e.message)
        }
    }

    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
