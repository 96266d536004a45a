/*
 * Delivers a successful Task's result to one OnSuccessListener through a given executor.
 * onComplete ignores tasks that did not succeed. It dispatches nothing when the listener is null,
 * checking under the lock. SuccessRunnable repeats that check under the same lock before it calls
 * the listener. The static accessors give SuccessRunnable access to the private listener and lock.
 */
package tasks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class SuccessDispatcher implements TaskCompleteListener {
   private final Executor executor;
   private final Object lock = new Object();
   @Nullable
   @GuardedBy("mLock")
   private OnSuccessListener listener;

   public SuccessDispatcher(Executor executor, OnSuccessListener listener) {
      this.executor = executor;
      this.listener = listener;
   }

   static OnSuccessListener getListener(SuccessDispatcher dispatcher) {
      return dispatcher.listener;
   }

   static Object getLock(SuccessDispatcher dispatcher) {
      return dispatcher.lock;
   }

   @Override
   public final void onComplete(Task task) {
      if (task.isSuccessful()) {
         synchronized (this.lock) {
            if (this.listener == null) {
               return;
            }
         }

         this.executor.execute(new SuccessRunnable(this, task));
      }

   }
}
