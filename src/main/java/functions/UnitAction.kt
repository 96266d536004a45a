/*
 * Declares a no-argument callback, used as the action type by the scheduling interfaces.
 */
package functions

fun interface UnitAction {
    fun invoke(): Any?
}
