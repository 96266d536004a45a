/*
 * Each iterator() call reruns the suspend block through the standard sequence builder.
 */
package app.collect

internal class GeneratorSequence<T : Any?>(private val block: suspend SequenceScope<T>.() -> Unit) : Sequence<T> {
    override fun iterator(): Iterator<T> = iterator(block)
}
