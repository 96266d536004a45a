/*
 * Copies a collection into an Object array and copes with an iterator that yields fewer or more
 * elements than the reported size. Both functions start from that size, grow the array by about
 * half when more elements arrive, and trim a new array when iteration ends early. toTypedArrayWith
 * fills the caller's array when it is large enough, and otherwise uses a new array with the same
 * component type.
 */
package runtime

object ArrayCollections {
    private val EMPTY_ARRAY = emptyArray<Any?>()

    fun toTypedArray(collection: Collection<*>): Array<Any?> {
        var r: Array<Any?> = EMPTY_ARRAY
        val size = collection.size
        if (size == 0) return r

        val iterator = collection.iterator()
        if (!iterator.hasNext()) return r

        var destination = arrayOfNulls<Any?>(size)
        var idx = 0
        while (true) {
            destination[idx] = iterator.next()
            idx++
            if (idx >= destination.size) {
                if (!iterator.hasNext()) return destination
                // For example, idx 4 gives (12 + 1) ushr 1 = 6. If the result is not above idx,
                // the size becomes Int.MAX_VALUE - 2, and beyond that OutOfMemoryError is thrown.
                val newSize = ((idx * 3) + 1) ushr 1
                destination = destination.copyOf(if (newSize > idx) newSize else if (idx < Int.MAX_VALUE - 2) Int.MAX_VALUE - 2 else throw OutOfMemoryError())
            } else if (!iterator.hasNext()) {
                return destination.copyOf(idx)
            }
        }
    }

    fun toTypedArrayWith(collection: Collection<*>, destination: Array<Any?>): Array<Any?> {
        var r = destination
        val size = collection.size
        if (size == 0) {
            // When there is nothing to copy, slot 0 is set to null and the caller's own array is
            // returned.
            if (destination.isNotEmpty()) r[0] = null
            return destination
        }

        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            if (destination.isNotEmpty()) r[0] = null
            return destination
        }

        if (size > destination.size) {
            val clazz: Class<out Array<Any?>> = destination.javaClass
            val componentType = clazz.componentType

            val any: Any? = java.lang.reflect.Array.newInstance(componentType, size)
            r = any as Array<Any?>
        }
        var idx = 0
        while (true) {
            r[idx] = iterator.next()
            idx++
            if (idx >= r.size) {
                if (!iterator.hasNext()) return r
                var newSize = ((idx * 3) + 1) ushr 1
                if (newSize <= idx) {
                    newSize = if (idx < Int.MAX_VALUE - 2) Int.MAX_VALUE - 2 else throw OutOfMemoryError()
                }
                r = r.copyOf(newSize)
            } else if (!iterator.hasNext()) {
                // A replacement array is trimmed to idx. The caller's array is returned as it is,
                // with a null after the last element to mark the end.
                if (r !== destination) return r.copyOf(idx)
                r[idx] = null
                return r
            }
        }
    }
}
