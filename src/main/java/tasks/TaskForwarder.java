/*
 * Links a completed task to a SuccessContinuation and reports the continued outcome to a
 * TaskSource. onComplete queues a ContinuationRunnable on the given executor. That runnable calls
 * the continuation and registers this object on the Task it returns. The resulting success,
 * failure or cancellation then sets the result, exception or cancel state on source.
 * ContinuationRunnable also calls onFailure or onCanceled directly when the input task or the
 * continuation fails.
 */
package tasks;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class TaskForwarder implements OnSuccessListener, OnFailureListener, OnCanceledListener, TaskCompleteListener {
   private final SuccessContinuation continuation;
   private final Executor executor;
   private final TaskSource source;

   public TaskForwarder(Executor executor, SuccessContinuation continuation, TaskSource source) {
      this.executor = executor;
      this.continuation = continuation;
      this.source = source;
   }

   /**
    * Static accessor that ContinuationRunnable uses to reach the private continuation.
    */
   static SuccessContinuation getContinuation(TaskForwarder forwarder) {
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
      this.executor.execute(new ContinuationRunnable(this, task));
   }

   @Override
   public final void onSuccess(Object result) {
      this.source.setResult(result);
   }
}
