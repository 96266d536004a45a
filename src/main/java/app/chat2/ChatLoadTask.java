package app.chat2;

import io.reactivex.ObservableEmitter;

/** Forwards the chat client's event Bundles to one Rx subscriber until it is disposed. */
final class ChatLoadTask {

    private final ObservableEmitter<Object> emitter;

    ChatLoadTask(ObservableEmitter<Object> emitter) {
        this.emitter = emitter;
    }

    /** Returns false once the subscriber is gone, so the client can drop this task. */
    final boolean emit(Object event) {
        // Checked before each onNext, so nothing is sent to a disposed emitter and the caller
        // learns to drop this task.
        if (emitter.isDisposed()) {
            return false;
        }
        emitter.onNext(event);
        return true;
    }
}
