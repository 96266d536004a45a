package app.chat2;

import s7.b_2;

/**
 * {@link b_2} - указатель на изменение состояния.
 */
final class CancellableFlag implements b_2 {

    /**
     * Once set by b() it never resets.
     */
    private boolean cancelled = false;

    @Override
    public final void b() {
        cancelled = true;
    }

    @Override
    public final boolean d() {
        return cancelled;
    }

}
