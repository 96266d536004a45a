package tasks;

import java.util.concurrent.Executor;

/**
 * Runs the continuation when a task completes and passes the outcome of the returned task into the
 * source.
 */
final class TaskForwarder implements SuccessListener, FailureCancelListener, CancelListener, TaskCompleteListener {
   private final Continuation continuation;
   private final Executor executor;
   private final TaskSource source;

   public TaskForwarder(Executor executor, Continuation continuation, TaskSource source) {
      this.executor = executor;
      this.continuation = continuation;
      this.source = source;
   }

   static Continuation getContinuation(TaskForwarder forwarder) {
      return forwarder.continuation;
   }

   @Override
   public final void onFailure(Exception exception) {
      this.source.setException(exception);
   }

   @Override
   public final void onCanceled() {
      this.source.setCanceled();
   }

   @Override
   public final void onComplete(Task task) {
      // The continuation runs on the executor given at construction, not on the thread that
      // reports completion.
      this.executor.execute(new ContinuationRunnable(this, task));
   }

   @Override
   public final void onSuccess(Object result) {
      this.source.setResult(result);
   }
}
