/*
 * Supplies a new no-op logger for each linked handle when logging is disabled.
 */
package com.ellelin.mobile.api.logging;

public final class DummyLoggingSupplier implements AndroidLoggingApiProtocol.Supplier {
    @Override
    public final LoggingApiProtocol get() {
        return new AndroidLoggingApi.Dummy(0);
    }
}
