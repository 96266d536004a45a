/*
 * Decides what happens to a Throwable that escapes a pooled task. NamedThreadFactory uses DEFAULT.
 */
package threading;

public interface UncaughtThrowableStrategy
{
	UncaughtThrowableStrategy DEFAULT = new DefaultThrowableStrategy();
    void handle(Throwable throwable);
}
