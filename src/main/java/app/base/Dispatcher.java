/*
 * Abstract RequestFactory subclass whose subclasses must implement handle with a Scheduler.
 */
package app.base;

import q7.RequestFactory;
import t7.Scheduler;

public abstract class Dispatcher extends RequestFactory {
    public abstract void handle(Scheduler scheduler);

}
