/*
 * Thread that sends one quit command through the chat client and then ends.
 */
package app.chat2;

final class QuitThread extends Thread {

    final ChatClient chat;

    QuitThread(ChatClient chat) {
        this.chat = chat;
    }

    @Override
    public void run() {
        chat.sendCommand("QUIT :ds");
    }
}
