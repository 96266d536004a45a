/*
 * Wraps a suspending block and its receiver as a continuation with a given completion and context.
 * The first resume starts the block with this object as its continuation. The suppression allows
 * extending the stdlib's internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ContextualContinuation(
    completion: Continuation<*>?,
    context: CoroutineContext?,
    private val block: Function2<*, *, *>?,
    private val receiver: Any?
): ContinuationImpl(completion as Continuation<Any?>, context) {
    /**
     * Moves from 0 to 1 when the block starts and from 1 to 2 when its result is returned; a third
     * resume throws.
     */
    private var state = 0

    // First resume runs the block, the second one hands back its result
    override fun invokeSuspend(param1Object: Result<Any?>): Any? {
        var `object` = param1Object
        return when (state) {
            0 -> {
                state = 1
                // A failure passed to the first resume is rethrown here, before the block is ever
                // invoked.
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
