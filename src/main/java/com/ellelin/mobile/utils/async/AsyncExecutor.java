/*
 * Wraps a cached thread pool: submit gives an AsyncTask to an idle thread or a newly created one
 * and returns its Future.
 */
package com.ellelin.mobile.utils.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs AsyncTasks on background daemon threads, created as needed and reused.
 */
public class AsyncExecutor {
    public static final AsyncExecutor INSTANCE = new AsyncExecutor();

    /**
     * Static, so thread names count up across every AsyncExecutor, INSTANCE included: async-1,
     * async-2, and so on.
     */
    private static final AtomicInteger threadCount = new AtomicInteger();

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "async-" + threadCount.incrementAndGet());
            // Daemon threads do not keep the process alive once only they remain.
            thread.setDaemon(true);
            return thread;
        }
    });

    public AsyncExecutor() {
    }

    public <T> Future<T> submit(AsyncTask<T> task) {
        return executor.submit(task);
    }
}
