/*
 * Callable handed to RxJavaPlugins; returns ClockHolder's scheduler, so the first call creates it.
 */
package app.lazy;

import java.util.concurrent.Callable;

final class ClockProvider
    implements Callable
{

    ClockProvider()
    {
    }

    @Override
    public final Object call()
    {
        return ClockHolder.instance;
    }
}
