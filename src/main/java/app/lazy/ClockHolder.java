/*
 * Holds one NewThreadScheduler, created when this class is first initialized.
 */
package app.lazy;

import io.reactivex.internal.schedulers.NewThreadScheduler;

final class ClockHolder
{

    static final NewThreadScheduler instance = new NewThreadScheduler();
}
