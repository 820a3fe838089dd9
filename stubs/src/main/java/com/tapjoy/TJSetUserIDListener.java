// Stand-in for the Tapjoy offerwall SDK (com.tapjoy), which no registry serves.
package com.tapjoy;

public interface TJSetUserIDListener {
    void onSetUserIDSuccess();

    void onSetUserIDFailure(String message);
}
