package com.ellelin.mobile.api.helpshift;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * What the engine stand-in was told since this mark: the lines it appended to the file named by
 * -Dvizornative.log, e.g. "com.x.AndroidHelpShiftProtocol.HelpShiftDelegate_sessionBegan(1, 2)".
 * A call is matched from its start, so a byte[] argument (printed as "[B@...") can be left off.
 */
public final class EngineLog {
    private final int start;

    public EngineLog() {
        start = lines().size();
    }

    public long count(String call) {
        List<String> lines = lines();
        return lines.subList(Math.min(start, lines.size()), lines.size()).stream()
                .filter(line -> line.contains("." + call)).count();
    }

    public boolean saw(String call) {
        return count(call) > 0;
    }

    private static List<String> lines() {
        Path path = Paths.get(System.getProperty("vizornative.log"));
        try {
            return Files.exists(path) ? Files.readAllLines(path) : Collections.emptyList();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
