/*
 * Callable handed to RxJavaPlugins; returns TimerHolder's scheduler, so the first call creates it.
 */
package app.lazy;

import java.util.concurrent.Callable;

final class TimerProvider
    implements Callable
{

    TimerProvider()
    {
    }

    @Override
    public final Object call()
    {
        return TimerHolder.instance;
    }
}
