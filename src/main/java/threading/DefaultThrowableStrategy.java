package threading;

import com.bumptech.glide.load.engine.executor.GlideExecutor;

/**
 * Glide's default strategy: the throwable is logged and the pool thread goes on.
 */
final class DefaultThrowableStrategy implements UncaughtThrowableStrategy
{
    @Override
    public void handle(Throwable throwable)
    {
        // Delegates to Glide's LOG strategy, so the throwable is not rethrown.
        GlideExecutor.UncaughtThrowableStrategy.LOG.handle(throwable);
    }
}
