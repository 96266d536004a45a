/*
 * Runs the read side of a chat socket and offers a synchronized write path. run hands each UTF-8
 * line to chat.processLine until the stream ends or a non-timeout error occurs, then closes the
 * socket and calls chat.handleDisconnect unless shutdown was called first. shutdown sets that flag
 * and closes the socket, which makes the blocked read fail and the loop exit.
 */
package app.chat2;

import java.io.InterruptedIOException;
import java.net.Socket;

import okio.BufferedSink;
import okio.BufferedSource;

public final class SocketReaderThread extends Thread {

    private ChatClient chat;

    private BufferedSource reader;

    private BufferedSink writer;

    private Socket socket;

    private boolean running = true;

    private boolean stopRequested = false;

    SocketReaderThread(ChatClient chat, Socket socket, BufferedSource reader, BufferedSink writer) {
        this.chat = chat;
        this.socket = socket;
        this.reader = reader;
        this.writer = writer;
    }

    @Override
    public void run() {
        String line;
        boolean connected = true;
        while (connected) {
            try {
                try {
                    while ((line = reader.readUtf8Line()) != null) {
                        try {
                            // An error in one line's handling is printed and the next line is
                            // read.
                            chat.processLine(line);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    if (line == null) {
                        connected = false;
                    }
                } catch (InterruptedIOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        try {
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!stopRequested) {
            running = false;
            chat.handleDisconnect();
        }
    }

    public final void shutdown() {
        try {
            stopRequested = true;
            socket.close();
        } catch (Exception e) {
            // do nothing
        }
    }

    final boolean isRunning() {
        return running;
    }

    final void sendLine(String line) {
        // lines are cut to 2046 characters before the line break is appended
        if (line.length() > 2046) {
            // A 3000-character line keeps its first 2046 characters, 2048 with the CRLF.
            line = line.substring(0, 2046);
        }
        // Locking on the writer stops lines sent from several threads from interleaving.
        synchronized (writer) {
            try {
                writer.writeUtf8(line + "\r\n");
                writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
