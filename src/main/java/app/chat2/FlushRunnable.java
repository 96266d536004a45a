/*
 * Runnable that gives the chat client's message list to the message adapter and then makes it
 * redraw.
 */
package app.chat2;

final class FlushRunnable implements Runnable {

    final ChatClient chat;

    FlushRunnable(ChatClient chat) {
        this.chat = chat;
    }
    @Override
    public final void run() {
        chat.messageAdapter.setItems(chat.messageList);
        chat.messageAdapter.notifyDataSetChanged();
    }
}
