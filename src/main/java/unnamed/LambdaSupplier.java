package unnamed;

import com.ellelin.mobile.api.logging.AndroidLoggingApi;
import com.ellelin.mobile.api.logging.AndroidLoggingApiProtocol;
import com.ellelin.mobile.api.logging.LoggingApiProtocol;

/**
 * Supplies a new Android logger to every linked handle of AndroidLoggingApiProtocol; the int
 * argument is ignored.
 */
public final class LambdaSupplier implements AndroidLoggingApiProtocol.Supplier {
    public LambdaSupplier(int unused) {
    }

    @Override
    public LoggingApiProtocol get() {
        return new AndroidLoggingApi();
    }
}
