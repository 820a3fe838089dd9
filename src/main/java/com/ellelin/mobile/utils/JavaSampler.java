package com.ellelin.mobile.utils;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Frame profiler of the Java side: measure(name) and finish(name) bracket a section, flush() ends
 * the frame and logs its records as a JSON object of section name to nanoseconds (the form a
 * Flusher receives). While disabled every call does nothing.
 */
public final class JavaSampler {
    /**
     * Receives one frame's records, e.g. {"update":1200,"draw":5300}.
     */
    public interface Flusher {
        void flush(String records);
    }

    private static volatile boolean enabled;
    private static final Map<String, Long> started = new LinkedHashMap<>();
    private static final Map<String, Long> records = new LinkedHashMap<>();

    private JavaSampler() {
    }

    public static void enabled(boolean value) {
        enabled = value;
    }

    public static synchronized void measure(String name) {
        if (enabled) {
            started.put(name, System.nanoTime());
        }
    }

    public static synchronized void finish(String name) {
        if (!enabled) {
            return;
        }
        Long start = started.remove(name);
        if (start != null) {
            Long previous = records.get(name);
            long elapsed = System.nanoTime() - start;
            records.put(name, previous == null ? elapsed : previous + elapsed);
        }
    }

    public static synchronized void flush() {
        if (!enabled) {
            return;
        }
        if (!records.isEmpty()) {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<String, Long> record : records.entrySet()) {
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append('"').append(record.getKey()).append("\":").append(record.getValue());
            }
            Log.d("JavaSampler", json.append('}').toString());
        }
        records.clear();
        started.clear();
    }
}
