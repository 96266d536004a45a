package coroutine;

import continuation.Continuation;
import continuation.CoroutineContext;
import continuation.EmptyCoroutineContext;

import coroutine.jvm.ContinuationImpl;
import coroutine.jvm.CreatableLambda;

import functions.BinaryFunction;

import runtime.Intrinsics;

public final class CoroutineIntrinsics extends IntrinsicsBase {
    /**
     * Builds a continuation that runs the two-argument function with receiver obj and resumes
     * completion when it finishes.
     */
    public static Continuation createCoroutine(Object obj, Continuation completion, BinaryFunction binaryFunction) {
        Intrinsics.checkNotNullParameter("<this>", binaryFunction);
        Intrinsics.checkNotNullParameter("completion", completion);
        Continuation result;
        // Lambdas that can create themselves do so; others are wrapped, with a lighter wrapper
        // when the context is empty.
        if (binaryFunction instanceof CreatableLambda) {
            result = ((CreatableLambda) binaryFunction).create(obj, completion);
        } else {
            CoroutineContext context = completion.getContext();
            result = context == EmptyCoroutineContext.INSTANCE
                    ? new ReceiverContinuation(obj, completion, binaryFunction)
                    : new ContextReceiverContinuation(completion, context, binaryFunction, obj);
        }
        return result;
    }

    /**
     * ContinuationImpl instances return their intercepted form; any other continuation is returned
     * unchanged.
     */
    public static Continuation intercepted(Continuation continuation) {
        Object obj;
        Intrinsics.checkNotNullParameter("<this>", continuation);
        if (continuation instanceof ContinuationImpl) {
            obj = continuation;
        } else {
            obj = null;
        }
        return obj != null ? ((ContinuationImpl) obj).intercepted() : continuation;
    }
}
