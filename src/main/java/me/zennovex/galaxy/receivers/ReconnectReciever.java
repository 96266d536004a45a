package me.zennovex.galaxy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReconnectReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("me.zennovex.galaxy.reconnect")) {
            // Always ends in a NullPointerException.
            throw null;
        }
    }

}
