package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver BroadcastRegistry registers while it is active or has listeners; it hands every
 * broadcast to the registry.
 */
final class Receiver extends BroadcastReceiver {
   private final BroadcastRegistry registry;

   Receiver(BroadcastRegistry registry) {
      this.registry = registry;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Passes context and intent through unchanged; this receiver does no filtering of its own.
      registry.onReceive(context, intent);
   }
}
