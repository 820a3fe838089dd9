/*
 * Exercises NativeApp's save, load and remove calls for plain and encrypted files in the app's
 * private storage and for a plain file on external storage. The two booleans of saveData and
 * loadData pick private storage and encryption, and the second argument of fileExists picks
 * private storage. Writes and removals finish asynchronously, so the tests wait on file sizes or
 * fileExists. The second test expects a never-saved file and a tampered encrypted file to load as
 * empty arrays. It expects a missing engine resource to return null, start CrashReportActivity and
 * kill the process. All three are reported to the server as read errors.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;

import com.pribeto.zombiesettlersv2.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import gameserver.GameServer;

/** The engine's save data through NativeApp. */
@RunWith(RobolectricTestRunner.class)
public class NativeAppSaveDataTest {
    /**
     * UTF-8 text containing "gold", so the encrypted file can be searched for the plain bytes.
     */
    private static final byte[] SAVE = "level=7;gold=1200;name=Ann".getBytes(StandardCharsets.UTF_8);

    @Test
    public void savesLoadsAndRemovesPlainAndEncryptedData() throws Exception {
        Activity activity = EngineLog.start();
        NativeApp.saveData("plain.sav", SAVE, true, false);
        NativeApp.saveData("secret.sav", SAVE, true, true);
        NativeApp.saveData("shared.sav", SAVE, false, false);
        // Saves are written one after another, so the last one written means all are.
        File shared = AbstractAndroidContext.sdcardFile("/ellelin/", "shared.sav");
        EngineLog.await(() -> shared.length() == SAVE.length, "saves written");
        // Reading with the same flags used for saving gives back the original bytes, decrypted in
        // the encrypted case.
        assertArrayEquals(SAVE, NativeApp.loadData("secret.sav", true, true));
        assertArrayEquals(SAVE, NativeApp.loadData("shared.sav", false, false));
        // With private storage asked for, shared.sav is not found, because it was written to
        // external storage.
        assertFalse(NativeApp.fileExists("shared.sav", true));

        assertArrayEquals(SAVE, NativeApp.loadData("plain.sav", true, false));
        assertArrayEquals(SAVE, Files.readAllBytes(activity.getFileStreamPath("plain.sav").toPath()));
        byte[] stored = Files.readAllBytes(activity.getFileStreamPath("secret.sav").toPath());
        // ISO-8859-1 maps every byte to one char, so any byte sequence decodes and a plain "gold"
        // would show up in the string.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("gold"));
        assertTrue(NativeApp.fileExists("secret.sav", true));

        NativeApp.removeFile("secret.sav");
        // Removal also completes asynchronously, so the test waits for fileExists to turn false.
        EngineLog.await(() -> !NativeApp.fileExists("secret.sav", true), "removal");
        assertArrayEquals("resource for the engine".getBytes(StandardCharsets.UTF_8), NativeApp.loadResource("engine/resource.txt"));
    }

    @Test
    public void missingOrDamagedDataIsReportedToTheServer() throws Exception {
        Activity activity = EngineLog.start();
        GameServer.clear();
        // A file that was never saved loads as an empty array rather than null; this is the first
        // of the three reports awaited below.
        assertEquals(0, NativeApp.loadData("never-saved.sav", true, false).length);

        File damaged = activity.getFileStreamPath("damaged.sav");
        NativeApp.saveData("damaged.sav", SAVE, true, true);
        EngineLog.await(() -> damaged.length() > 0, "encrypted save");
        byte[] bytes = Files.readAllBytes(damaged.toPath());
        // Flipping the low bit of the last byte damages the encrypted data; loadData is expected
        // to reject it with an empty array and a second report.
        bytes[bytes.length - 1] ^= 1;
        Files.write(damaged.toPath(), bytes);
        assertEquals(0, NativeApp.loadData("damaged.sav", true, true).length);

        // A resource the engine cannot do without is an error: reported, then the crash screen.
        assertNull(NativeApp.loadResource("engine/missing.txt"));
        assertEquals(CrashReportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Every report, warning or error alike, goes to the same endpoint tagged io_error:read,
        // URL-encoded so the colon shows as %3A in the body.
        EngineLog.await(() -> EngineLog.serverRequests().size() == 3, "two warnings and an error");
        for (GameServer.Request request : EngineLog.serverRequests()) {
            assertEquals("POST /service/error", request.method + " " + request.path);
            assertTrue(request.bodyText(), request.bodyText().contains("io_error%3Aread"));
        }
    }
}
