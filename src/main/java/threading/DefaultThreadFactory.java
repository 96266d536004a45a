/*
 * Hands out PriorityThread instances, so pooled tasks run at priority 9.
 */
package threading;

import java.util.concurrent.ThreadFactory;

final class DefaultThreadFactory implements ThreadFactory
{
    @Override
    final public Thread newThread(Runnable runnable)
    {
        return new PriorityThread(runnable);
    }
}
