/*
 * Observable source that, on each subscription, gives the emitter a CancellableFlag as its
 * disposable, wraps it in a ChatLoadTask and hands that task to ChatClient.startLoad.
 */
package app.chat2;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

final class ConnectionListener implements ObservableOnSubscribe<Object> {

    final ChatClient chat;

    ConnectionListener(ChatClient chat) {
        this.chat = chat;
    }
    @Override
    public final void subscribe(ObservableEmitter<Object> page) {
        page.setDisposable(new CancellableFlag());
        ChatLoadTask task = new ChatLoadTask(page);
        ChatClient.startLoad(chat, task);
    }
}
