package com.ellelin.mobile.utils.async;

import java.util.concurrent.Callable;

/**
 * Work handed to AsyncExecutor; call() runs on a background thread.
 */
public interface AsyncTask<T> extends Callable<T> {
    @Override
    T call();
}
