/*
 * Holds one IoScheduler, created when this class is first initialized.
 */
package app.lazy;

import io.reactivex.internal.schedulers.IoScheduler;

final class ModifierHolder
{

    static final IoScheduler instance = new IoScheduler();
}
