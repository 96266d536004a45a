/*
 * Thread that takes command strings from the message queue one at a time and sends each through
 * chat.sendCommand, stopping when take returns null or the thread is interrupted.
 */
package app.chat2;

import app.queue.MessageQueue;

public final class QueueSenderThread extends Thread {

    private ChatClient chat;

    private MessageQueue queue;

    QueueSenderThread(ChatClient chat, MessageQueue queue) {
        this.chat = chat;
        this.queue = queue;
    }

    @Override
    public void run() {
        boolean joined = true;
        while (joined) {
            String command;
            try {
                Thread.sleep(0L);
                // Items are cast to String, so the queue must hold only command strings.
                if ((command = (String) queue.take()) != null) {
                    chat.sendCommand(command);
                } else {
                    joined = false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
