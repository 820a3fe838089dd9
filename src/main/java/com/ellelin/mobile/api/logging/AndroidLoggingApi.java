/*
 * Implements LoggingApiProtocol on android.util.Log, building every tag from a fixed default tag,
 * and provides a Dummy variant that discards all messages. initialize picks the supplier that
 * AndroidLoggingApiProtocol uses to create loggers for linked handles, so it decides whether
 * logging is active.
 */
package com.ellelin.mobile.api.logging;

import android.util.Log;

import unnamed.StringUtil;
import unnamed.LambdaSupplier;

public class AndroidLoggingApi implements LoggingApiProtocol {
    private String defaultTag = "ellelin";

    private String getLoggerTag(String tag) {
        // A null or empty tag falls back to the default tag alone. Any other tag is combined with
        // the default tag and the "::" separator through StringUtil.appendAll.
        if (tag == null || tag.isEmpty()) {
            return this.defaultTag;
        }
        return StringUtil.appendAll(this.defaultTag, "::", new StringBuilder(), tag);
    }

    /**
     * When enabled is false, every linked handle gets a no-op logger from DummyLoggingSupplier, so all
     * log calls are dropped.
     */
    public static void initialize(boolean enabled) {
        AndroidLoggingApiProtocol.initialize(enabled ? new LambdaSupplier(0) : new DummyLoggingSupplier());
    }

    @Override
    public void debug(String tag, String message) {
        Log.d(getLoggerTag(tag), message);
    }

    @Override
    public void error(String tag, String message) {
        Log.e(getLoggerTag(tag), message);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(getLoggerTag(tag), message);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(getLoggerTag(tag), message);
    }

    /**
     * Every method body is empty. Only the int constructor is public, and it ignores its argument;
     * DummyLoggingSupplier calls it.
     */
    public static final class Dummy implements LoggingApiProtocol {
        private Dummy() {
        }

        public Dummy(int i) {
            this();
        }

        @Override
        public void debug(String tag, String message) {
        }

        @Override
        public void error(String tag, String message) {
        }

        @Override
        public void info(String tag, String message) {
        }

        @Override
        public void warn(String tag, String message) {
        }
    }
}
