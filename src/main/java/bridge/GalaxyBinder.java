package bridge;

import android.os.Binder;

import me.zennovex.galaxy.services.SvGalaxy;

/** The chat service's local binder (also named binding.ServiceBinder). */
public final class GalaxyBinder extends Binder {

    private final SvGalaxy service;

    public GalaxyBinder(SvGalaxy service) {
        this.service = service;
    }

    /**
     * A local binder: the bound client gets the service object itself, so this works in-process
     * only.
     */
    public SvGalaxy getService() {
        return service;
    }
}
