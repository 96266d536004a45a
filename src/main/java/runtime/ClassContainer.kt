package runtime

/**
 * Declares access to a wrapped Java class object through the jClass property.
 */
interface ClassContainer {
    val jClass: Class<*>
}
