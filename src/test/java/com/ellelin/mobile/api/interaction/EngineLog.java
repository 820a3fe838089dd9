package com.ellelin.mobile.api.interaction;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * Reads what the engine stand-in was told (the file named by -Dvizornative.log). Callbacks made on
 * the GL thread arrive a little later, so awaitLine polls.
 */
public final class EngineLog {
    private EngineLog() {
    }

    public static List<String> lines() throws IOException {
        Path path = Paths.get(System.getProperty("vizornative.log"));
        return Files.exists(path) ? Files.readAllLines(path, StandardCharsets.UTF_8) : Collections.<String>emptyList();
    }

    /**
     * The first line containing text, or null if none came within five seconds.
     */
    public static String awaitLine(String text) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        do {
            for (String line : lines()) {
                if (line.contains(text)) {
                    return line;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }
}
