package me.zennovex.galaxy;

import android.app.Activity;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities a test opens, destroyed when it ends: a window left open would still be laid out
 * while the next test starts.
 */
public final class OpenActivities extends ExternalResource {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** The activity built, created, started, resumed and shown, as the system starts it. */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @Override
    protected void after() {
        // Newest first, the reverse of opening order.
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = opened.get(i);
            // Activities a test already destroyed are skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }
}
