package app.lazy;

import components.Defaults;
import hooks.ServiceHooks;
import services.Service;

/**
 * Registers the four providers once, when this class loads. Only three of the services are kept
 * for the getters.
 */
public final class ServiceRegistry
{

    static final Service primaryService;
    static final Service secondaryService;
    static final Service tertiaryService;

    static 
    {
        primaryService = ServiceHooks.initTimerService(new TimerProvider());
        secondaryService = ServiceHooks.initEmitterService(new EmitterProvider());
        tertiaryService = ServiceHooks.initModifierService(new ModifierProvider());
        // reading the field forces its class to initialize
        int key = Defaults.flag;
        // The clock service is registered after Defaults has initialized. Its result is not kept.
        ServiceHooks.initClockService(new ClockProvider());
    }

    public static Service getSecondaryService()
    {
        return secondaryService;
    }

    public static Service getTertiaryService()
    {
        return tertiaryService;
    }

    public static Service getPrimaryService()
    {
        return primaryService;
    }
}
