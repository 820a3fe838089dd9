// Stand-in for the Tapjoy offerwall SDK (com.tapjoy), which no registry serves.
package com.tapjoy;

public final class TJError {
    public static final int CODE_NOT_CONNECTED = -1;

    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
