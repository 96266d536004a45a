/*
 * Wraps each task run on a NamedThreadFactory thread. In strict mode it first makes network access
 * on that thread fatal. It then runs the task and passes any Throwable to the factory's handler.
 */
package threading;

import android.os.StrictMode;

final class GuardedRunnable implements Runnable
{
	final Runnable runnable;
	final NamedThreadFactory factory;

	@Override
	public final void run()
	{
		if (factory.strictMode) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
		}
		try
        {
			runnable.run();
		}
        catch (Throwable throwable)
        {
			factory.uncaughtHandler.handle(throwable);
		}
	}


	GuardedRunnable(NamedThreadFactory namedFactory, Runnable runnable)
    {
		factory=namedFactory;
		this.runnable = runnable;
	}
}
