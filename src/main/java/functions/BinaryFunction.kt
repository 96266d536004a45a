/*
 * Declares a two-argument function type over untyped values, usable as a lambda.
 */
package functions

fun interface BinaryFunction {
    fun invoke(p0: Any?, p1: Any?): Any?
}
