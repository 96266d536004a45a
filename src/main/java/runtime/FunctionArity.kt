package runtime

/**
 * Declares a read-only integer arity property for implementing types to supply.
 */
interface FunctionArity {
    val arity: Int
}
