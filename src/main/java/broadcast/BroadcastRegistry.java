/*
 * Keeps an Android broadcast receiver registered while the registry is active or has at least one
 * listener, and fans events out to listeners. setActive stores the active flag and reconciles the
 * receiver while holding the object lock. Subclasses supply onReceive and fill the protected
 * listener set. notifyListeners hands an event to each entry as a StateUpdatedListener.
 */
package broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.play.core.listener.StateUpdatedListener;

import support.Callback;

import java.util.HashSet;
import java.util.Iterator;

public abstract class BroadcastRegistry {
   public final Callback callback;
   private final Context context;
   private final IntentFilter filter;
   protected final HashSet listeners = new HashSet();
   private Receiver receiver = null;
   private volatile boolean registered = false;

   protected BroadcastRegistry(Callback callback, IntentFilter filter, Context context) {
      this.callback = callback;
      this.filter = filter;
      // Uses the application context when it is non-null, so register and unregister go through
      // one context that outlives any single activity.
      Context applicationContext = context.getApplicationContext();
      if (applicationContext != null) {
         context = applicationContext;
      }

      this.context = context;
   }

   // Registers the receiver while active or while listeners exist, and unregisters it otherwise.
   private final void updateReceiver() {
      // Callers must hold the object lock, as setActive does. The null checks on receiver stop a
      // second registration and an unregister when nothing is registered.
      if ((this.registered || !this.listeners.isEmpty()) && this.receiver == null) {
         Receiver newReceiver = new Receiver(this);
         this.receiver = newReceiver;
         this.context.registerReceiver(newReceiver, this.filter);
      }

      if (!this.registered && this.listeners.isEmpty() && this.receiver != null) {
         this.context.unregisterReceiver(this.receiver);
         this.receiver = null;
      }

   }

   public final boolean isReceiverRegistered() {
      Receiver current;
      synchronized (this) {
         current = this.receiver;
      }

      return current != null;
   }

   protected abstract void onReceive(Context context, Intent intent);

   public final synchronized void setActive(boolean active) {
      this.registered = active;
      this.updateReceiver();
   }

   public final synchronized void notifyListeners(Object event) {
      // Iterates over a copy, so a listener that adds or removes listeners during its callback
      // does not break the loop.
      Iterator iterator = new HashSet(this.listeners).iterator();

      while(iterator.hasNext()) {
         ((StateUpdatedListener)iterator.next()).onStateUpdate(event);
      }

   }
}
