/*
 * Base for RxJava SingleObserver implementations that can also be disposed, holding the upstream
 * Disposable in one AtomicReference. onSubscribe keeps only the first Disposable it receives.
 * dispose swaps in DisposableHelper's DISPOSED marker, and isDisposed compares the reference
 * against that marker. Subclasses supply onSuccess and onError.
 */
package subscriptions;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import io.reactivex.exceptions.ProtocolViolationException;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public abstract class AsyncCallback<T> implements SingleObserver<T>, Disposable {
   final AtomicReference subscription = new AtomicReference();

   @Override
   public final void dispose() {
      DisposableHelper.dispose(this.subscription);
   }

   @Override
   public final void onSubscribe(Disposable next) {
      AtomicReference reference = this.subscription;
      Class type = this.getClass();
      if (next == null) {
         throw new NullPointerException("next is null");
      }

      boolean set = true;

      // Retries compareAndSet from null until it succeeds. It gives up once any value, another
      // Disposable or DISPOSED, is already stored.
      while(!reference.compareAndSet((Object)null, next)) {
         if (reference.get() != null) {
            set = false;
            break;
         }
      }

      // A rejected Disposable is disposed at once. A repeated subscribe is reported to
      // RxJavaPlugins.onError, except when this observer was already disposed.
      if (!set) {
         next.dispose();
         if (reference.get() != DisposableHelper.DISPOSED) {
            String name;
            RxJavaPlugins.onError(new ProtocolViolationException("It is not allowed to subscribe with a(n) "
                    + (name = type.getName()) + " multiple times. Please create a fresh instance of " + name
                    + " and subscribe that to the target source instead."));
         }
      }

   }

   @Override
   public final boolean isDisposed() {
      boolean disposed;
      if (this.subscription.get() == DisposableHelper.DISPOSED) {
         disposed = true;
      } else {
         disposed = false;
      }

      return disposed;
   }
}
