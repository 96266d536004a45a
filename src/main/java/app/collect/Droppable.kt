/*
 * Sequence type whose drop(n) must return a DropSequence.
 */
package app.collect

internal interface Droppable<T> : Sequence<T> {
    fun drop(n: Int): DropSequence<T>
}
