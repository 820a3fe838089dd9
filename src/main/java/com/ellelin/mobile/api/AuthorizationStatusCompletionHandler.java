/*
 * Callback taking one AuthorizationStatus value as the answer to a query.
 */
package com.ellelin.mobile.api;

public interface AuthorizationStatusCompletionHandler {
    void handleAuthorizationStatus(AuthorizationStatus authorizationStatus);
}
