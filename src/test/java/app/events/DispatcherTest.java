/*
 * Feeds event bundles to three dispatchers and records which listener methods they call, in order.
 * Listener interfaces are implemented by dynamic proxies that log "name[args]" into the shared
 * calls list. The planet screen is an anonymous AcGalaxyPlanet subclass that overrides three
 * methods and logs the same way. Each test compares the whole list, so an unknown or unhandled
 * event must add no entry at all.
 */
package app.events;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listeners.AuthStatusListener;
import listeners.PlanetStatusListener;
import me.zennovex.galaxy.activities.AcGalaxyPlanet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DispatcherTest {
    /**
     * A fresh list comes with each test instance, so entries never leak between tests.
     */
    private final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Logs the method name followed by Arrays.toString of its arguments, or "[]" when there
        // are none, so onLogout() logs "onLogout[]". It returns null, which suits only void or
        // object return types.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "[]" : Arrays.toString(args)));
            return null;
        });
    }

    /**
     * Names the event with the "me.zennovex.galaxy." prefix under "galachatEvent", then stores the
     * remaining arguments as string key and value pairs. An odd count would throw at keyValues[i +
     * 1].
     */
    private static Bundle event(String name, String... keyValues) {
        Bundle b = new Bundle();
        b.putString("galachatEvent", "me.zennovex.galaxy." + name);
        for (int i = 0; i < keyValues.length; i += 2) {
            b.putString(keyValues[i], keyValues[i + 1]);
        }
        return b;
    }

    @Test
    public void authEventsReachTheAuthListener() {
        AuthEventDispatcher d = new AuthEventDispatcher(recorder(AuthStatusListener.class));
        // auth_error passes both title and text. auth_inuse passes only its title. reconnecting
        // and logout pass nothing, and "unknown" must log nothing.
        d.dispatch(event("auth_error", "error_title", "Login", "error_text", "Wrong password"));
        d.dispatch(event("auth_inuse", "error_title", "In use", "error_text", ""));
        d.dispatch(event("reconnecting"));
        d.dispatch(event("logout"));
        d.dispatch(event("unknown"));
        assertEquals(Arrays.asList("showAuthError[Login, Wrong password]", "showAuthInUseTitle[In use]",
                "onReconnecting[]", "onLogout[]"), calls);
    }

    @Test
    public void planetStatusEventsReachTheStatusListener() {
        PlanetStatusDispatcher d = new PlanetStatusDispatcher(recorder(PlanetStatusListener.class));
        // The estimated time arrives as the string "30" and is passed on unparsed.
        d.dispatch(event("toofast", "planet_name", "Mars", "time_estimated", "30"));
        // kick_me passes title and textbox; its error_text is not passed on.
        d.dispatch(event("kick_me", "title", "Out", "textbox", "spam", "error_text", "ignored"));
        // astral becomes onUnknownPlanet with null, even though the bundle carries an error_text.
        d.dispatch(event("astral", "error_text", "ignored"));
        Bundle rate = event("googlerate");
        // The oldversion flag is put as a boolean, and onGoogleRate receives it as true.
        rate.putBoolean("oldversion", true);
        d.dispatch(rate);
        assertEquals(Arrays.asList("onTooFast[Mars, 30]", "onKickMe[Out, spam]", "onUnknownPlanet[null]",
                "onGoogleRate[true]"), calls);
    }

    @Test
    public void planetEventsReachThePlanetScreen() {
        PlanetEventDispatcher d = new PlanetEventDispatcher(new AcGalaxyPlanet() {
            @Override
            public void partUser(int uid, String name, String action, int[] colors, int[] positions,
                                 String portalImage, int portalArrow, String textbox) {
                // Logs only the uid, name and portalArrow arguments, since those are all the test
                // checks.
                calls.add("partUser[" + uid + ", " + name + ", " + portalArrow + "]");
            }

            @Override
            public void objPosSet(int id, int x, int y) {
                calls.add("objPosSet[" + id + ", " + x + ", " + y + "]");
            }

            @Override
            public void planetParams(boolean own) {
                calls.add("planetParams[" + own + "]");
            }
        });
        Bundle part = event("part_user", "userName", "Deneb");
        part.putInt("userId", 6);
        // userId is put as an int. With no portal arrow in the bundle, partUser receives -1 for
        // it.
        d.dispatch(part);
        Bundle pos = event("obj_pos_set");
        pos.putInt("objectId", 31);
        pos.putInt("newposx", 100);
        // Only newposx is set, so objPosSet receives 100 for x and -1 for the absent y.
        d.dispatch(pos);
        // obj_menu_add adds no entry to the log.
        d.dispatch(event("obj_menu_add"));
        // planet_params with no extras reaches planetParams with true.
        d.dispatch(event("planet_params"));
        assertEquals(Arrays.asList("partUser[6, Deneb, -1]", "objPosSet[31, 100, -1]", "planetParams[true]"), calls);
    }
}
