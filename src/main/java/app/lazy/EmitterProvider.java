/*
 * Callable handed to RxJavaPlugins; returns EmitterHolder's scheduler, so the first call creates
 * it.
 */
package app.lazy;

import java.util.concurrent.Callable;

final class EmitterProvider
    implements Callable
{

    EmitterProvider()
    {
    }

    @Override
    public final Object call()
    {
        return EmitterHolder.instance;
    }
}
