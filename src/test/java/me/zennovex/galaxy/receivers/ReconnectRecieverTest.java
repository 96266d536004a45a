/*
 * Checks that the reconnect receiver turns a broadcast into a service start: onReceive is called
 * directly with the reconnect action, and the application's shadow then reports the started
 * service, whose action and target class must both match.
 */
package me.zennovex.galaxy.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// GalaxyApplication is still in pending.txt.
@Config(application = android.app.Application.class)
public class ReconnectRecieverTest {

    @Test
    public void reconnectBroadcastStartsTheChatServiceWithThatAction() {
        Application app = RuntimeEnvironment.getApplication();
        new ReconnectReciever().onReceive(app, new Intent("me.zennovex.galaxy.reconnect"));
        // Without a started service, getNextStartedService gives null and the next line fails with
        // an exception rather than an assertion.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("me.zennovex.galaxy.reconnect", started.getAction());
        assertEquals("me.zennovex.galaxy.services.SvGalaxy", started.getComponent().getClassName());
    }
}
