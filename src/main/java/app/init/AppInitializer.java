package app.init;

import android.app.Application;

/** Start-up hook run from GalaxyApplication.onCreate; the code gives nothing to do in it. */
public final class AppInitializer {
    /**
     * No instances; only the static init hook is used.
     */
    private AppInitializer() {
    }

    public static void init(Application application) {
    }
}
