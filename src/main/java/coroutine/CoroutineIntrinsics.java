/*
 * Helpers for building and intercepting coroutine continuations from a two-argument suspend
 * function and a receiver.
 */
package coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public final class CoroutineIntrinsics extends IntrinsicsBase {
    /**
     * A compiled suspend lambda (BaseContinuationImpl) builds its own continuation through
     * create(obj, completion). Any other Function2 is wrapped instead. ReceiverContinuation is
     * used when the completion's context is exactly EmptyCoroutineContext.INSTANCE, and
     * ContextualContinuation, which carries that context, otherwise. The check is by identity, so
     * another empty-looking context still takes the contextual path. Both parameter checks throw
     * on null before any work is done.
     */
    public static Continuation createCoroutine(Object obj, Continuation completion, Function2 binaryFunction) {
        Intrinsics.checkNotNullParameter(binaryFunction, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Continuation result;
        if (binaryFunction instanceof BaseContinuationImpl) {
            result = ((BaseContinuationImpl) binaryFunction).create(obj, completion);
        } else {
            CoroutineContext context = completion.getContext();
            result = context == EmptyCoroutineContext.INSTANCE
                    ? new ReceiverContinuation(obj, completion, binaryFunction)
                    : new ContextualContinuation(completion, context, binaryFunction, obj);
        }
        return result;
    }

    /**
     * Only a ContinuationImpl can be intercepted, and it goes through its intercepted() method.
     * Any other continuation is returned unchanged.
     */
    public static Continuation intercepted(Continuation continuation) {
        Object obj;
        Intrinsics.checkNotNullParameter(continuation, "<this>");
        if (continuation instanceof ContinuationImpl) {
            obj = continuation;
        } else {
            obj = null;
        }
        return obj != null ? ((ContinuationImpl) obj).intercepted() : continuation;
    }
}
