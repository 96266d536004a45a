/*
 * Marks a Message asynchronous so it is not held back by the looper's synchronization barriers.
 */
package app.mainthread;

import android.os.Message;

public final class AsyncMessages {
    public static void setAsync(Message message) {
        message.setAsynchronous(true);
    }
}
