package com.ellelin.mobile.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribeto.zombiesettlersv2.EngineLog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper's tasks until a condition holds: the SDKs answer there, some after work on
 * their own threads. Gives up after five seconds and returns whether the condition holds.
 */
public final class MainLooper {
    private MainLooper() {
    }

    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The engine log line starting with prefix, once the main looper's tasks brought it, or null.
     */
    public static String engineLine(String prefix) throws InterruptedException {
        String[] found = new String[1];
        runUntil(() -> {
            try {
                for (String line : EngineLog.lines()) {
                    if (line.startsWith(prefix)) {
                        found[0] = line;
                        return true;
                    }
                }
                return false;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return found[0];
    }
}
