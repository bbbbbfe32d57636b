/*
 * Declares logging with a tag and message, with an optional exception.
 */
package com.drarevio.utils;

public interface Printer {
    void log(String tag, String msg);
    void log(String tag, String msg, Exception ex);
}
