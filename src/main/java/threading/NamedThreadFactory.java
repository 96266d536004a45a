/*
 * Builds threads by wrapping each task in a GuardedRunnable, which reads this factory's strictMode
 * and uncaughtHandler, and then letting the delegate create the thread. Each thread is named from
 * the pool name and a counter kept per factory.
 */
package threading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory
{
	private final ThreadFactory delegate;

	private final String threadName;

	final UncaughtThrowableStrategy uncaughtHandler = UncaughtThrowableStrategy.DEFAULT;
	final boolean strictMode;

	private final AtomicInteger threadCount = new AtomicInteger();

	@Override
	public final Thread newThread(Runnable runnable)
	{
		GuardedRunnable guarded = new GuardedRunnable(this, runnable);
		Thread thread = delegate.newThread(guarded);
		StringBuilder name = new StringBuilder();
		name.append("glide-");
		name.append(threadName);
		// The counter starts at 0, so a pool named "disk" yields glide-disk-thread-0, then
		// glide-disk-thread-1, and so on.
		name.append("-thread-").append(threadCount.getAndIncrement());
		thread.setName(name.toString());
		return thread;
	}


	NamedThreadFactory(ThreadFactory threadFactory, String threadName, boolean strictMode)
	{
		delegate=threadFactory;
		this.threadName = threadName;
		this.strictMode = strictMode;
	}
}
