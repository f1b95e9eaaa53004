/*
 * Sends each debug message to System.out as one printed line.
 */
package com.cm.base.infoc.util;

/**
 * Writes the library's log messages to standard output.
 */
public final class Log {
    public static void debug(String msg) {
        System.out.println(msg);
    }
}
