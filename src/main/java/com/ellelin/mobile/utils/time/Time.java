package com.ellelin.mobile.utils.time;

/**
 * Wall-clock time in milliseconds. update() reads the system clock into the shared value that
 * now() returns; now() reads the clock too, so its value is never older than the call.
 */
public final class Time {
    private static volatile long current = System.currentTimeMillis();

    private Time() {
    }

    public static void update() {
        current = System.currentTimeMillis();
    }

    public static long now() {
        update();
        return current;
    }
}
