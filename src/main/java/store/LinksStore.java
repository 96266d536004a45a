package store;

import android.content.Context;
import android.os.Bundle;

import chat.ClientCallbacks;

/**
 * Hands the chat client's join events (one Bundle each) to the screen's ClientCallbacks: a joined
 * planet, or a refused join (an event with an error text other than the login's).
 */
public final class LinksStore {
    private final ClientCallbacks callbacks;

    public LinksStore(Context context) {
        callbacks = (ClientCallbacks) context;
    }

    public void restore(Bundle event) {
        String name = event.getString("galachatEvent");
        if ("me.zennovex.galaxy.join_me".equals(name)) {
            callbacks.onJoinPlanet(true);
        } else if (name != null && event.containsKey("error_text") && !name.startsWith("me.zennovex.galaxy.auth_")) {
            callbacks.onJoinFailed(null, event.getString("error_text"));
        }
    }
}
