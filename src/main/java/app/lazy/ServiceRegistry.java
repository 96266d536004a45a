package app.lazy;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Registers the four providers once, when this class loads. Only three of the services are kept
 * for the getters.
 */
public final class ServiceRegistry
{

    static final Scheduler primaryService;
    static final Scheduler secondaryService;
    static final Scheduler tertiaryService;

    static 
    {
        primaryService = RxJavaPlugins.initSingleScheduler(new TimerProvider());
        secondaryService = RxJavaPlugins.initComputationScheduler(new EmitterProvider());
        tertiaryService = RxJavaPlugins.initIoScheduler(new ModifierProvider());
        // getting the trampoline instance forces its class to initialize
        TrampolineScheduler key = TrampolineScheduler.instance();
        // The clock service is registered after the trampoline has initialized. Its result is not kept.
        RxJavaPlugins.initNewThreadScheduler(new ClockProvider());
    }

    public static Scheduler getSecondaryService()
    {
        return secondaryService;
    }

    public static Scheduler getTertiaryService()
    {
        return tertiaryService;
    }

    public static Scheduler getPrimaryService()
    {
        return primaryService;
    }
}
