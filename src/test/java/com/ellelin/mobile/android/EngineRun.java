package com.ellelin.mobile.android;

import android.app.Activity;

import com.ellelin.mobile.android.sound.AndroidMusicPlayer;
import com.ellelin.mobile.android.sound.AndroidSoundPlayer;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app for a test and reads what the engine stand-in was told (app/target/engine.log).
 */
public final class EngineRun {
    private EngineRun() {
    }

    public static Activity start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RenderingThreadRunner.init(Runnable::run);
        NativeApp.init(activity, new AndroidPreferences(activity), new AndroidSoundPlayer(activity.getAssets()), new AndroidMusicPlayer(activity.getAssets()));
        return activity;
    }

    /** Lines the engine got so far. */
    public static List<String> log() {
        try {
            Path path = Paths.get(System.getProperty("vizornative.log"));
            return Files.exists(path) ? Files.readAllLines(path, StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits up to 10 s for the line to reach the engine log. */
    public static void awaitLog(String line) {
        await(() -> log().contains(line), "engine line " + line + " in " + log());
    }

    /** Waits for a line with this start and end (byte arrays print as "[B@..." in between). */
    public static void awaitLog(String start, String end) {
        await(() -> log().stream().anyMatch(l -> l.startsWith(start) && l.endsWith(end)), "engine line " + start + "..." + end + " in " + log());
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
