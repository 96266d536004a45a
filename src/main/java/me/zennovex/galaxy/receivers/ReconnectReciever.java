/*
 * Listens for the reconnect broadcast and starts the SvGalaxy service, addressed by class name,
 * with a new intent that carries the same action string.
 */
package me.zennovex.galaxy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReconnectReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("me.zennovex.galaxy.reconnect")) {
            // The chat service reconnects on this action.
            context.startService(new Intent(intent.getAction())
                    .setClassName(context, "me.zennovex.galaxy.services.SvGalaxy"));
        }
    }

}
