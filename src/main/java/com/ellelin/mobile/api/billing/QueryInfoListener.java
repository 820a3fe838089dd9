package com.ellelin.mobile.api.billing;

/**
 * Product query result of the old bridge: id and details pairs, flattened.
 */
public interface QueryInfoListener {
    void onQueryInAppDetails(String[] products);

    void onFailure(String message);
}
