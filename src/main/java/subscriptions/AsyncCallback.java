package subscriptions;

import disposal.DisposeHelper;

import failures.LoadFailure;

import io.reactivex.exceptions.ProtocolViolationException;

import java.util.concurrent.atomic.AtomicReference;

import listeners.LoadListener;

import plugins.ErrorHandler;

public abstract class AsyncCallback implements LoadListener, LoadFailure {
   final AtomicReference subscription = new AtomicReference();

   @Override
   public final void dispose() {
      DisposeHelper.dispose(this.subscription);
   }

   @Override
   public final void onSubscribe(LoadFailure next) {
      AtomicReference reference = this.subscription;
      Class type = this.getClass();
      if (next == null) {
         throw new NullPointerException("next is null");
      }

      boolean set = true;

      // Only the first non-null subscription is stored; the loop repeats only while the slot is
      // still null.
      while(!reference.compareAndSet((Object)null, next)) {
         if (reference.get() != null) {
            set = false;
            break;
         }
      }

      // A rejected subscription is disposed; an error is reported unless the slot already holds
      // DISPOSED.
      if (!set) {
         next.dispose();
         if (reference.get() != DisposeHelper.DISPOSED) {
            String name;
            ErrorHandler.onError(new ProtocolViolationException("It is not allowed to subscribe with a(n) "
                    + (name = type.getName()) + " multiple times. Please create a fresh instance of " + name
                    + " and subscribe that to the target source instead."));
         }
      }

   }

   @Override
   public final boolean isDisposed() {
      boolean disposed;
      if (this.subscription.get() == DisposeHelper.DISPOSED) {
         disposed = true;
      } else {
         disposed = false;
      }

      return disposed;
   }
}
