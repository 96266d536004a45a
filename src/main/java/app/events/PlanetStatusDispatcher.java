/*
 * Maps planet-status events from a Bundle onto a PlanetStatusListener, choosing the callback by
 * the "galachatEvent" string. Several callbacks receive the shared "error_text" value, and the
 * others read their own keys. Unmatched events are ignored.
 */
package app.events;

import android.os.Bundle;

import listeners.PlanetStatusListener;

public final class PlanetStatusDispatcher {
    PlanetStatusListener listener;
    public PlanetStatusDispatcher(PlanetStatusListener listener) {
        this.listener = listener;
    }

    /**
     * The event key must be present, since a null value makes the first equals throw.
     */
    public final void dispatch(Bundle b) {
        String galachatEvent = b.getString("galachatEvent");
        // The error text is read once for every event, although only jailed, unknown_planet,
        // banned, planet_closed and planet_overflow pass it on.
        String text = b.getString("error_text");
        if(galachatEvent.equals("me.zennovex.galaxy.createplanet")) {
            // createplanet always reports false; the Bundle carries no value for it.
            listener.onCreatePlanet(false);
        }else if(galachatEvent.equals("me.zennovex.galaxy.jailed")) {
            listener.onJailed(text);
        }else if(galachatEvent.equals("me.zennovex.galaxy.unknown_planet")) {
            listener.onUnknownPlanet(text);
        }else if(galachatEvent.equals("me.zennovex.galaxy.astral")) {
            // astral reuses the unknown-planet callback with null text, so the listener must treat
            // null as the astral case.
            listener.onUnknownPlanet(null);
        }else if(galachatEvent.equals("me.zennovex.galaxy.banned")) {
            listener.onBanned(text);
        }else if(galachatEvent.equals("me.zennovex.galaxy.planet_closed")) {
            listener.onPlanetClosed(text);
        }else if(galachatEvent.equals("me.zennovex.galaxy.planet_overflow")) {
            listener.onPlanetOverflow(text);
        } else if(galachatEvent.equals("me.zennovex.galaxy.toofast")) {
            String planet_name = b.getString("planet_name");
            String time_estimated = b.getString("time_estimated");
            listener.onTooFast(planet_name, time_estimated);
        } else if(galachatEvent.equals("me.zennovex.galaxy.imprison")) {
            String userNick = b.getString("userNick");
            String sex = b.getString("sex");
            String reason = b.getString("reason");
            listener.onImprison(userNick, sex, reason);
        }
        else if(galachatEvent.equals("me.zennovex.galaxy.kick_me")) {
            // The kick reason comes from the "textbox" key, not from "reason" as in the imprison
            // branch.
            String reason = b.getString("textbox");
            String title = b.getString("title");
            listener.onKickMe(title, reason);
        }else if(galachatEvent.equals("me.zennovex.galaxy.googlerate")) {
            // oldversion defaults to false when absent.
            listener.onGoogleRate(b.getBoolean("oldversion", false));
        }else if(galachatEvent.equals("me.zennovex.galaxy.addons_update")) {
            listener.onAddonsUpdate();
        }
    }
}
