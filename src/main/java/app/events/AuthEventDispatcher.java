/*
 * Turns an event Bundle into one call on the AuthStatusListener given at construction, choosing
 * the call by the string under the "galachatEvent" key. The two error events also read a title and
 * text and choose a title-and-text or title-only listener method. The other events carry no data.
 * Keys that match no branch are ignored.
 */
package app.events;

import android.os.Bundle;

import listeners.AuthStatusListener;

public final class AuthEventDispatcher {
    AuthStatusListener dispatcher;
    public AuthEventDispatcher(AuthStatusListener d) {
        dispatcher = d;
    }

    public final void dispatch(Bundle b) {
        // The key must be present, because a null value makes the first equals call throw before
        // any branch runs.
        String galachatEvent = b.getString("galachatEvent");
        if(galachatEvent.equals("me.zennovex.galaxy.auth_error")) {
            var text = b.getString("error_text");
            var title = b.getString("error_title");
            // Null and empty text both fall back to the title-only method, and the title is passed
            // as read, even when null.
            if (text != null && !text.equals("")) {
                dispatcher.showAuthError(title, text);
            } else {
                dispatcher.showAuthErrorTitle(title);
            }
        } else if(galachatEvent.equals("me.zennovex.galaxy.auth_inuse")) {
            var text = b.getString("error_text");
            var title = b.getString("error_title");
            if (text != null && !text.equals("")) {
                dispatcher.showAuthInUse(title, text);
            } else {
                dispatcher.showAuthInUseTitle(title);
            }
        } else if(galachatEvent.equals("me.zennovex.galaxy.connect")) {
            dispatcher.onConnect();
        } else if(galachatEvent.equals("me.zennovex.galaxy.disconnect")) {
            dispatcher.onDisconnect();
        } else if(galachatEvent.equals("me.zennovex.galaxy.server_unavailable")) {
            dispatcher.onServerUnavailable();
        } else if(galachatEvent.equals("me.zennovex.galaxy.reconnecting")) {
            dispatcher.onReconnecting();
        } else if(galachatEvent.equals("me.zennovex.galaxy.event")) {
            dispatcher.onEvent();
        } else if(galachatEvent.equals("me.zennovex.galaxy.new_connection")) {
            dispatcher.onNewConnection();
        } else if("me.zennovex.galaxy.logout".equals(galachatEvent)) {
            dispatcher.onLogout();
        }
    }
}
