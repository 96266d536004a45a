/*
 * Callable handed to RxJavaPlugins; returns ModifierHolder's scheduler, so the first call creates
 * it.
 */
package app.lazy;

import java.util.concurrent.Callable;

final class ModifierProvider
    implements Callable
{

    ModifierProvider()
    {
    }

    @Override
    public final Object call()
    {
        return ModifierHolder.instance;
    }
}
