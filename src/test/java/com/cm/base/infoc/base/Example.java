/*
 * Runs ConsumerQueue from the command line, and main returns as soon as every argument is
 * enqueued.
 */
package com.cm.base.infoc.base;

/**
 * Builds a queue whose handler prints each item with the name of the thread that handles it,
 * and enqueues each argument. The program ends a second after the last item is handled.
 */
public class Example {
    public static void main(String[] args) {
        ConsumerQueue.Builder<String> builder = new ConsumerQueue.Builder<String>();
        builder.handler = item -> System.out.println(Thread.currentThread().getName() + ": " + item);
        ConsumerQueue<String> queue = builder.build();
        queue.waitTimeout = 1000;
        for (String arg : args) {
            // With no arguments nothing is enqueued, so no consumer thread starts and nothing is
            // printed.
            queue.enqueue(arg);
        }
    }
}
