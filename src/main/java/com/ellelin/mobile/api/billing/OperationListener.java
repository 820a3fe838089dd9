package com.ellelin.mobile.api.billing;

/**
 * Told when a queued billing operation is done, so the next one can start.
 */
public interface OperationListener {
    void onFinished();
}
