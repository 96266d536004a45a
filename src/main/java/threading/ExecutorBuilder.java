/*
 * Collects a name and a thread count, then builds a ThreadPoolExecutor wrapped in EmptyModel. Its
 * threads come from a NamedThreadFactory layered over DefaultThreadFactory.
 */
package threading;

import android.text.TextUtils;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorBuilder
{
	private final ThreadFactory threadFactory = new DefaultThreadFactory();

	private final boolean strictMode;

	private int corePoolSize;
	private int maximumPoolSize;
	private String name;

	public final EmptyModel build()
    {
        if (TextUtils.isEmpty(name))
        {
            throw new IllegalArgumentException("Name must be non-null and non-empty, but given: " + name);
        }
		// If setThreadCount was never called, both sizes are 0 and the ThreadPoolExecutor
		// constructor throws IllegalArgumentException. Because the PriorityBlockingQueue is
		// unbounded, extra tasks wait in the queue instead of being rejected.
		return new EmptyModel(new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue(), new NamedThreadFactory(threadFactory, name, strictMode)));
	}
	
	public final void setName(String name)
	{
		this.name = name;
	}

    /**
     * Core and maximum sizes are set to the same value, so the pool has a fixed size.
     */
    public final void setThreadCount(int threadCount)
    {
        this.corePoolSize = threadCount;
        this.maximumPoolSize = threadCount;
    }

	ExecutorBuilder(boolean strictMode)
    {
		this.strictMode = strictMode;
	}
}
