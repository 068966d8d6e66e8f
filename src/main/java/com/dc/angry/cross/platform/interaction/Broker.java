/*
 * Buffers messages for the remote platform in a lock-free FIFO queue, so any thread may produce
 * while the remote side drains them one at a time. clean drops whatever is still pending. Each
 * message carries a reference id and is either a named method call with string parameters or a
 * release of that reference.
 */
package com.dc.angry.cross.platform.interaction;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 发往远程平台的消息队列：任意线程生产，远程平台轮询消费
 */
public class Broker {
    private final Queue<Message> messages = new ConcurrentLinkedQueue<>();

    public void produce(Message message) {
        messages.add(message);
    }

    /**
     * @return 最早的一条消息，没有则为 null
     */
    public Object consume() {
        // poll removes the head atomically, so each message reaches at most one consumer even when
        // several threads poll.
        return messages.poll();
    }

    public void clean() {
        messages.clear();
    }

    public static abstract class Message {
        public final long refId;

        Message(long refId) {
            this.refId = refId;
        }
    }

    public static class InvokeMessage extends Message {
        public final String method;
        public final String[] params;

        public InvokeMessage(long refId, String method, String[] params) {
            super(refId);
            this.method = method;
            this.params = params;
        }
    }

    public static class UnRefMessage extends Message {
        public UnRefMessage(long refId) {
            super(refId);
        }
    }
}
