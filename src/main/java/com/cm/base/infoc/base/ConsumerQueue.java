package com.cm.base.infoc.base;

import com.cm.base.infoc.util.Log;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Queue whose items are handed to a handler on a background consumer thread.
 * The thread is started on demand and ends after waiting idle for the timeout.
 */
public final class ConsumerQueue<E> {
    int waitTimeout = 17000;
    boolean firstRun = true;
    Thread consumerThread = null;
    final Queue<E> queue;
    final ItemHandler<E> handler;

    private ConsumerQueue(Builder<E> builder) {
        queue = new LinkedList<E>();
        this.handler = builder.handler;
    }

    public final void enqueue(final E item) {
        // Null items are dropped, so a null from poll never stands for an item.
        if (item == null) {
            return;
        }
        synchronized (queue) {
            queue.offer(item);
            if (consumerThread == null) {
                consumerThread = new Thread() {
                    @Override
                    public final void run() {
                        Log.debug("创建消费队列线程");
                        // Only the first consumer thread waits before it starts consuming
                        if (firstRun) {
                            firstRun = false;
                            try {
                                sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        while (true) {
                            E data;
                            synchronized (queue) {
                                if (queue.isEmpty()) {

                                    try {
                                        // This releases the lock until an enqueue notifies or
                                        // waitTimeout ms pass. The thread exits only if the queue is
                                        // still empty.
                                        queue.wait(waitTimeout);
                                        if (queue.isEmpty()) {
                                            // The field is cleared under the queue lock, so a
                                            // later enqueue either sees null and starts a new
                                            // thread, or has already offered an item that this
                                            // thread saw.
                                            consumerThread = null;
                                            break;
                                        }

                                    } catch (InterruptedException e) {
                                        consumerThread = null;
                                        break;
                                    }
                                }

                                data = queue.poll();
                            }

                            // The handler runs outside the lock, so enqueue callers are never
                            // blocked while an item is being handled.
                            if (handler != null) {
                                handler.handle(data);

                            }
                        }
                    }
                };

                consumerThread.start();
            }
            queue.notify();
        }
    }

    public interface ItemHandler<E> {
        void handle(E item);
    }

    static final class Builder<E> {
        ItemHandler<E> handler = null;

        ConsumerQueue<E> build() {
            return new ConsumerQueue<E>(this);
        }
    }
}
