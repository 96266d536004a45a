/*
 * Executor job that calls the dispatcher's listener with the task result while holding the
 * dispatcher's lock. It does nothing if the listener is null at that moment.
 */
package tasks;

import com.google.android.gms.tasks.Task;

final class SuccessRunnable implements Runnable {
   final SuccessDispatcher owner;
   final Task task;

   SuccessRunnable(SuccessDispatcher owner, Task task) {
      this.owner = owner;
      this.task = task;
   }

   @Override
   public final void run() {
      synchronized (SuccessDispatcher.getLock(this.owner)) {
         if (SuccessDispatcher.getListener(this.owner) != null) {
            SuccessDispatcher.getListener(this.owner).onSuccess(this.task.getResult());
         }

      }
   }
}
