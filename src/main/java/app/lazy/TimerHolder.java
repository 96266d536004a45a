/*
 * Holds one SingleScheduler, created when this class is first initialized.
 */
package app.lazy;

import io.reactivex.internal.schedulers.SingleScheduler;

final class TimerHolder
{

    static final SingleScheduler instance = new SingleScheduler();
}
