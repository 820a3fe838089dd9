package com.ellelin.mobile.android;

import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import gameserver.GameServer;
import java.util.function.BooleanSupplier;

/**
 * Starts the app from its launcher for a test and waits for what the engine stand-in was told.
 */
public final class EngineRun {
    private EngineRun() {
    }

    /** Starts the launcher, which initialises NativeApp, on an empty engine log. */
    public static LauncherActivity start() {
        try {
            EngineLog.clear();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /** Lines the engine got so far. */
    public static List<String> log() {
        try {
            return EngineLog.lines();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits up to 10 s for the line to reach the engine log. */
    public static void awaitLog(String line) {
        await(() -> log().contains(line), "engine line " + line + " in " + log());
    }

    /** Reports and logs the game server stand-in got (its root, which pings ask, left out). */
    public static List<GameServer.Request> serverRequests() {
        return GameServer.requests().stream().filter(r -> r.path.startsWith("/service/")).collect(Collectors.toList());
    }

    public static void await(BooleanSupplier condition, String what) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
