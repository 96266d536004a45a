/*
 * Wraps a suspending block and its receiver as a restricted continuation that takes only a
 * completion, not a context. The first resume invokes the block with this object as its
 * continuation. The suppression allows extending the stdlib's internal class.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

internal class ReceiverContinuation(
    private val receiver: Any?,
    completion: Continuation<*>?,
    private val block: Function2<*, *, *>?
): RestrictedContinuationImpl(completion as Continuation<Any?>) {
    /**
     * Holds 0 before the block runs, 1 while waiting for its result and 2 once done; any further
     * resume throws.
     */
    private var state = 0

    // First resume runs the block, the second one hands back its result
    override fun invokeSuspend(param1Object: Result<Any?>): Any? {
        var `object` = param1Object
        return when (state) {
            0 -> {
                state = 1
                // A failure passed to the first resume is rethrown here, so the block never runs
                // on an error.
                `object`.getOrThrow()
                (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, this)
            }
            1 -> {
                state = 2
                `object`.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
