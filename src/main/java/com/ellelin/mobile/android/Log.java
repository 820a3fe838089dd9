/*
 * Logging methods at four levels, each with and without a tag; the error level also accepts a
 * Throwable in place of arguments.
 */
package com.ellelin.mobile.android;

/**
 * Logger API; messages take "{}" placeholders filled from args (see AndroidLog).
 */
public interface Log {
    void info(String message, Object... args);

    void info(String tag, String message, Object... args);

    void debug(String message, Object... args);

    void debug(String tag, String message, Object... args);

    void warning(String message, Object... args);

    void warning(String tag, String message, Object... args);

    void error(String message, Object... args);

    void error(String tag, String message, Object... args);

    /**
     * A call such as error(msg, throwable) binds here rather than to the varargs form, because
     * Java prefers a fixed-arity match.
     */
    void error(String message, Throwable cause);
}
