/*
 * Wraps an array in the read-only ArrayIterator and hands it out as a plain Iterator.
 */
package runtime

object ArrayIterators {
    fun iteratorOf(array: Array<Any?>): Iterator<Any?> {
        return ArrayIterator(array)
    }
}
