/*
 * Exercises ConsumerQueue through its package-visible fields. Each test builds a queue with
 * newQueue, enqueues items, and reads what the handler recorded from the shared handled queue.
 * Each record carries the handling thread's name, so a test can tell which consumer thread ran it.
 * The 200 ms waitTimeout lets an idle consumer thread end within the test, and awaitEnd then
 * checks that the queue cleared its thread field.
 */
package com.cm.base.infoc.base;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class ConsumerQueueTest {
    private final BlockingQueue<String> handled = new LinkedBlockingQueue<String>();

    private ConsumerQueue<String> newQueue(boolean withHandler, boolean firstRun) {
        ConsumerQueue.Builder<String> builder = new ConsumerQueue.Builder<String>();
        if (withHandler) {
            // Tags each item with the handling thread's name, for example "a@" followed by that
            // name.
            builder.handler = item -> handled.add(item + "@" + Thread.currentThread().getName());
        }
        ConsumerQueue<String> queue = builder.build();
        queue.firstRun = firstRun;
        queue.waitTimeout = 200;
        return queue;
    }

    private String next() throws InterruptedException {
        // The bounded poll makes a handler that never runs fail the test instead of hanging it.
        String item = handled.poll(10, TimeUnit.SECONDS);
        assertNotNull(item);
        return item;
    }

    private static void awaitEnd(ConsumerQueue<String> queue, Thread consumer) throws InterruptedException {
        consumer.join(10000);
        assertFalse(consumer.isAlive());
        // The queue must drop its reference once its consumer thread has ended.
        assertNull(queue.consumerThread);
    }

    @Test
    public void handsItemsInOrderToTheConsumerThread() throws Exception {
        ConsumerQueue<String> queue = newQueue(true, false);
        queue.enqueue("a");
        queue.enqueue("b");
        // The name is read right after enqueue, so both items must be handled by that same thread.
        String consumer = "@" + queue.consumerThread.getName();
        assertEquals("a" + consumer, next());
        assertEquals("b" + consumer, next());
    }

    @Test
    public void dropsNullItems() {
        ConsumerQueue<String> queue = newQueue(true, false);
        queue.enqueue(null);
        // A null item is neither queued nor starts a consumer thread.
        assertTrue(queue.queue.isEmpty());
        assertNull(queue.consumerThread);
    }

    @Test
    public void idleThreadEndsAndOnlyTheFirstThreadWaits() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard output is captured so that thread-creation log lines can be counted, and the
        // finally block restores it for other tests.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            ConsumerQueue<String> queue = newQueue(true, true);
            long start = System.currentTimeMillis();
            queue.enqueue("a");
            Thread first = queue.consumerThread;
            assertEquals("a@" + first.getName(), next());
            // With firstRun set, the first thread waits about three seconds before handling its
            // item.
            assertTrue(System.currentTimeMillis() - start >= 2900);
            awaitEnd(queue, first);

            start = System.currentTimeMillis();
            queue.enqueue("b");
            // The ended thread is not reused, and the new thread handles its item without that
            // wait.
            assertNotSame(first, queue.consumerThread);
            assertEquals("b@" + queue.consumerThread.getName(), next());
            assertTrue(System.currentTimeMillis() - start < 3000);
            // A limit of -1 keeps trailing empty pieces, so pieces minus one is the marker count
            // even when the text ends with it, and two means one line per thread started.
            assertEquals(2, log.toString("UTF-8").split("创建消费队列线程", -1).length - 1);
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void queueWithoutHandlerTakesAndDropsItems() throws Exception {
        ConsumerQueue<String> queue = newQueue(false, false);
        queue.enqueue("x");
        // Without a handler a thread still starts, takes the item and ends idle.
        awaitEnd(queue, queue.consumerThread);
        assertTrue(queue.queue.isEmpty());
    }
}
