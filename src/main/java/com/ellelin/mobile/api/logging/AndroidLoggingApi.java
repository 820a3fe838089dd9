package com.ellelin.mobile.api.logging;

import android.util.Log;

import unnamed.StringUtil;
import unnamed.LambdaSupplier;

public class AndroidLoggingApi implements LoggingApiProtocol {
    private String defaultTag = "ellelin";

    private String getLoggerTag(String str) {
        // A null or empty tag falls back to the default tag alone. Any other tag is combined with
        // the default tag and "::".
        if (str == null || str.isEmpty()) {
            return this.defaultTag;
        }
        return StringUtil.appendAll(this.defaultTag, "::", new StringBuilder(), str);
    }

    /**
     * When z is false, every linked handle gets a no-op logger from DummyLoggingSupplier, so all
     * log calls are dropped.
     */
    public static void initialize(boolean z) {
        AndroidLoggingApiProtocol.initialize(z ? new LambdaSupplier(0) : new DummyLoggingSupplier());
    }

    @Override
    public void debug(String str, String str2) {
        Log.d(getLoggerTag(str), str2);
    }

    @Override
    public void error(String str, String str2) {
        Log.e(getLoggerTag(str), str2);
    }

    @Override
    public void info(String str, String str2) {
        Log.i(getLoggerTag(str), str2);
    }

    @Override
    public void warn(String str, String str2) {
        Log.w(getLoggerTag(str), str2);
    }

    /**
     * No-op logger whose int constructor argument is ignored.
     */
    public static final class Dummy implements LoggingApiProtocol {
        private Dummy() {
        }

        public Dummy(int i) {
            this();
        }

        @Override
        public void debug(String str, String str2) {
        }

        @Override
        public void error(String str, String str2) {
        }

        @Override
        public void info(String str, String str2) {
        }

        @Override
        public void warn(String str, String str2) {
        }
    }
}
