package com.ellelin.mobile.utils;

/**
 * Runs a task on a chosen thread (the GL thread for RenderingThreadRunner).
 */
public interface Runner {
    void run(Runnable task);
}
