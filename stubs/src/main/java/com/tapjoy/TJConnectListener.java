// Stand-in for the Tapjoy offerwall SDK (com.tapjoy), which no registry serves.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure(int code, String message);

    void onConnectWarning(int code, String message);
}
