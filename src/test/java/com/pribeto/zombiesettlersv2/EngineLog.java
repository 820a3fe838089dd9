package com.pribeto.zombiesettlersv2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import gameserver.GameServer;
import java.util.function.BooleanSupplier;

/**
 * What the engine stand-in was told: the lines it appended to the file named by the system
 * property vizornative.log. Starts the app from its launcher for a test on an empty log and waits
 * for the lines (calls made on the GL thread arrive asynchronously).
 */
public final class EngineLog {
    private EngineLog() {
    }

    /**
     * Starts the launcher, which initialises every bridge, on an empty engine log, with the game
     * server setting pointed at the stand-in on this machine.
     */
    public static ActivityController<LauncherActivity> launch() {
        return launch(null);
    }

    /** As launch(), with the intent the system starts the launcher with (null for none). */
    public static ActivityController<LauncherActivity> launch(Intent intent) {
        try {
            clear();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("game.server.url", GameServer.url());
        System.setProperty("game.server.secure", "false");
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup();
    }

    /** As launch(), for tests that need only the launcher itself. */
    public static LauncherActivity start() {
        return launch().get();
    }

    private static Path path() {
        return Paths.get(System.getProperty("vizornative.log"));
    }

    public static void clear() throws IOException {
        Files.deleteIfExists(path());
    }

    /** Lines the engine got so far. */
    public static List<String> lines() throws IOException {
        return Files.exists(path())
                ? Files.readAllLines(path(), StandardCharsets.UTF_8)
                : Collections.emptyList();
    }

    private static List<String> read() {
        try {
            return lines();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** How many lines the engine got so far start with the prefix. */
    public static long count(String prefix) {
        return read().stream().filter(line -> line.startsWith(prefix)).count();
    }

    /** Waits up to 10 s for the line to reach the engine log. */
    public static void awaitLog(String line) {
        await(() -> read().contains(line), "engine line " + line);
    }

    /** Waits up to 10 s for a line starting with the prefix and returns it, or null. */
    public static String await(String prefix) {
        runUntil(() -> read().stream().anyMatch(line -> line.startsWith(prefix)));
        return read().stream().filter(line -> line.startsWith(prefix)).findFirst().orElse(null);
    }

    /** The byte array argument of an engine line, which the engine stand-in prints as "[1, -2]". */
    public static byte[] bytes(String line) {
        String[] items = line.substring(line.lastIndexOf('[') + 1, line.lastIndexOf(']')).split(", ");
        byte[] bytes = new byte[items.length];
        for (int i = 0; i < items.length; i++) {
            bytes[i] = Byte.parseByte(items[i]);
        }
        return bytes;
    }

    /** The device loses its network: the system says so and broadcasts the change to NativeApp. */
    public static void goOffline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A port on 127.0.0.1 that nothing listens on. */
    public static int closedPort() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reports and logs the game server stand-in got (its root, which pings ask, left out). */
    public static List<GameServer.Request> serverRequests() {
        return GameServer.requests().stream().filter(r -> r.path.startsWith("/service/")).collect(Collectors.toList());
    }

    /** Waits up to 10 s for the condition; fails the test when it does not come. */
    public static void await(BooleanSupplier condition, String what) {
        if (!runUntil(condition)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /**
     * Waits up to 10 s for the condition, letting the main thread run what other threads posted
     * to it meanwhile; whether it came.
     */
    private static boolean runUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
