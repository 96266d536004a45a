/*
 * Holds one ComputationScheduler, created when this class is first initialized.
 */
package app.lazy;

import io.reactivex.internal.schedulers.ComputationScheduler;

final class EmitterHolder
{

    static final ComputationScheduler instance = new ComputationScheduler();
}
