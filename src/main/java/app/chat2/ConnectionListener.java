package app.chat2;

import q7.c_2;
import q7.d_2;

final class ConnectionListener implements d_2 {

    final ChatClient chat;

    ConnectionListener(ChatClient chat) {
        this.chat = chat;
    }
    @Override
    public final void a(c_2 page) {
        // Each page gets a fresh flag before loading starts.
        page.f(new CancellableFlag());
        ChatLoadTask task = new ChatLoadTask(page);
        ChatClient.startLoad(chat, task);
    }
}
