package store;

import android.content.Context;
import android.os.Bundle;

import chat.ClientCallbacks;

/**
 * Hands the chat client's connection and login events (one Bundle each, named by
 * "galachatEvent") to the screen's ClientCallbacks; the screen is the context it is made with.
 */
public final class AuthStore {
    private final ClientCallbacks callbacks;

    public AuthStore(Context context) {
        // The context must implement ClientCallbacks, or this cast throws ClassCastException when
        // the store is made.
        callbacks = (ClientCallbacks) context;
    }

    public void restore(Bundle event) {
        String name = event.getString("galachatEvent");
        if ("me.zennovex.galaxy.connect".equals(name)) {
            callbacks.onConnected();
        } else if ("me.zennovex.galaxy.auth_error".equals(name) || "me.zennovex.galaxy.auth_inuse".equals(name)) {
            callbacks.onLoginError(event.getString("error_text"));
        } else if ("me.zennovex.galaxy.server_unavailable".equals(name)) {
            callbacks.onServerError(null);
        }
    }
}
