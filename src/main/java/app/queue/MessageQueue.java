package app.queue;

import java.util.concurrent.LinkedBlockingQueue;

/** The chat client's outgoing command queue: take() blocks until a command is queued. */
public final class MessageQueue extends LinkedBlockingQueue<Object> implements Queue {
}
