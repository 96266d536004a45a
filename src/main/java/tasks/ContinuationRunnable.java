/*
 * Runs a SuccessContinuation on a finished task's result and chains the Task it returns back to
 * the owning TaskForwarder. A failure or cancellation of the input task, or an exception from the
 * continuation, is reported straight to the owner. Listeners on the returned Task run on
 * ExecutorHolder.executor and forward its success, failure or cancellation to the owner.
 */
package tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

final class ContinuationRunnable implements Runnable {
   final TaskForwarder owner;
   final Task task;

   ContinuationRunnable(TaskForwarder owner, Task task) {
      this.owner = owner;
      this.task = task;
   }

   @Override
   public final void run() {
      Task then;
      try {
         // getResult throws for a failed or canceled task, so those outcomes land in the catch
         // blocks below instead of reaching the continuation.
         then = TaskForwarder.getContinuation(this.owner).then(this.task.getResult());
      } catch (RuntimeExecutionException e) {
         // A cause that is not an Exception, such as an Error or null, is reported as the wrapper
         // itself.
         if (e.getCause() instanceof Exception) {
            this.owner.onFailure((Exception)e.getCause());
         } else {
            this.owner.onFailure(e);
         }
         return;
      } catch (CancellationException e) {
         this.owner.onCanceled();
         return;
      } catch (Exception e) {
         this.owner.onFailure(e);
         return;
      }

      // A null Task cannot be chained, so the owner's source fails with NullPointerException.
      if (then == null) {
         this.owner.onFailure(new NullPointerException("Continuation returned null"));
      } else {
         Executor executor = ExecutorHolder.executor;
         then.addOnSuccessListener(executor, this.owner);
         then.addOnFailureListener(executor, this.owner);
         then.addOnCanceledListener(executor, this.owner);
      }

   }
}
