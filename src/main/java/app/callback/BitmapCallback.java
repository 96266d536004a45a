package app.callback;

/**
 * Told when a bitmap it waits for has loaded.
 */
public interface BitmapCallback {
    /**
     * No bitmap is passed; the waiter reads it itself once told.
     */
    void onBitmapReady();
}
