package runtime

/**
 * Wraps a Java class. Two references are equal and hash alike exactly when they wrap the same
 * class, and the string form appends a note that Kotlin reflection is unavailable.
 */
class ClassReference(jClass: Class<*>) : ClassContainer {
    private val javaClass: Class<*> = jClass

    override val jClass: Class<*>
        get() = javaClass

    override fun equals(other: Any?): Boolean =
        other is ClassReference && javaClass == (other as ClassReference).javaClass

    override fun hashCode(): Int = javaClass.hashCode()

    override fun toString(): String = "$javaClass (Kotlin reflection is not available)"
}
