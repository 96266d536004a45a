/*
 * Declares a three-argument function type over untyped values, usable as a lambda.
 */
package functions

fun interface Function3 {
    fun invoke(p0: Any?, p1: Any?, p2: Any?): Any?
}
