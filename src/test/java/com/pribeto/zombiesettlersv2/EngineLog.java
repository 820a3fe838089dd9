package com.pribeto.zombiesettlersv2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * What the engine stand-in was told: the lines it appended to the file named by the system
 * property vizornative.log.
 */
public final class EngineLog {
    private EngineLog() {
    }

    private static Path path() {
        return Paths.get(System.getProperty("vizornative.log"));
    }

    public static void clear() throws IOException {
        Files.deleteIfExists(path());
    }

    public static List<String> lines() throws IOException {
        return Files.exists(path())
                ? Files.readAllLines(path(), StandardCharsets.UTF_8)
                : Collections.emptyList();
    }

    /**
     * Waits up to five seconds for a line starting with the prefix (calls made on the GL thread
     * arrive asynchronously) and returns it, or null.
     */
    public static String await(String prefix) throws IOException, InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String line : lines()) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }
}
