/*
 * Declares a one-argument function type over untyped values, usable as a lambda.
 */
package functions

fun interface OneArgFunction {
    fun invoke(p0: Any?): Any?
}
