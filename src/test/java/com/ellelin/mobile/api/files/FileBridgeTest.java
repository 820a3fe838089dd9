/*
 * Exercises the file bridges with arguments serialized the way the engine sends them. Paths are
 * written by ObjectMapper.writeString through the string helper, and the handles returned by link
 * are passed to the static protocol calls. Relative paths resolve under the activity's files
 * folder, as the direct File checks show. The channel tests are asynchronous: reads and writes
 * report through CompletionHandler callbacks recorded by EngineLog, matched by the pointer pair
 * given in each call. Failures either throw IOException at once or arrive as a failed callback,
 * and each path is checked.
 */
package com.ellelin.mobile.api.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The engine's calls on the file protocols, as the launcher sets them up, and the rules
 * the file and channel paths rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBridgeTest {
    /**
     * Prefix of every channel callback line in EngineLog; the handler name and its arguments
     * follow it.
     */
    private static final String CHANNEL = "com.ellelin.mobile.api.files.AndroidNativeFileChannel.";

    /**
     * Set afresh before each test by setUp and used to locate the files folder.
     */
    private LauncherActivity activity;

    @Before
    public void setUp() throws IOException {
        activity = EngineLog.start();
    }

    @Test
    public void fileOperationsWorkUnderTheFilesFolder() throws IOException {
        int folder = AndroidNativeFileProtocol.link(string("save"));
        assertTrue(AndroidNativeFileProtocol.mkdir(folder));
        int file = AndroidNativeFileProtocol.link(string("save/a.bin"));

        // Writes bytes 0 to 5 of "hello", so size reports 5 below.
        AndroidNativeFileProtocol.writeBytes(file, "hello".getBytes(), 0, 5, false);

        assertTrue(new File(activity.getFilesDir(), "save/a.bin").isFile());
        assertEquals(5, AndroidNativeFileProtocol.size(file));
        assertEquals("hello", new String(AndroidNativeFileProtocol.read(file), StandardCharsets.UTF_8));
        // children returns serialized paths resolved under the files folder, so the expected value
        // is the full path, not the relative "save/a.bin".
        assertEquals(new File(activity.getFilesDir(), "save/a.bin").getPath(),
                ObjectMapper.convert_ByteArray_To_StringArray(AndroidNativeFileProtocol.children(folder))[0]);
        // Read back as ISO-8859-1, which maps one char to each byte and cannot fail, the raw file
        // must not contain the plaintext. readEncrypted must still restore all 11 bytes.
        AndroidNativeFileProtocol.writeEncrypted(file, "secret save".getBytes(), 0, 11);
        assertFalse(new String(Files.readAllBytes(new File(activity.getFilesDir(), "save/a.bin").toPath()),
                StandardCharsets.ISO_8859_1).contains("secret"));
        assertEquals("secret save", new String(AndroidNativeFileProtocol.readEncrypted(file), StandardCharsets.UTF_8));
        // After remove, exists is false and read throws IOException rather than returning empty
        // data.
        assertTrue(AndroidNativeFileProtocol.remove(file));
        assertFalse(AndroidNativeFileProtocol.exists(file));
        try {
            AndroidNativeFileProtocol.read(file);
            fail("a missing file cannot be read");
        } catch (IOException expected) {
        }
    }

    @Test
    public void channelCallsBackTheEngine() throws Exception {
        int file = AndroidNativeFileProtocol.link(string("c.txt"));
        // A channel is linked to a file handle, not to a path, and is opened before any read or
        // write.
        int channel = AndroidNativeFileChannel.link(file);
        AndroidNativeFileChannel.open(channel);

        // 2101/2102 are the engine pointers. The completed line reports the 5 bytes written and
        // echoes them.
        AndroidNativeFileChannel.write(channel, "hello".getBytes(), false, 2101, 2102);
        assertNotNull(EngineLog.await(CHANNEL + "CompletionHandler_completed(2101, 2102, 5, [104, 101, 108, 108, 111])"));
        // Reads 3 bytes from offset 1 of "hello": 'e', 'l', 'l', which are 101, 108 and 108.
        AndroidNativeFileChannel.read(channel, 1, 3, 2103, 2104);
        assertNotNull(EngineLog.await(CHANNEL + "CompletionHandler_completed(2103, 2104, 3, [101, 108, 108])"));
        // close() refuses while the worker still holds the channel's lock.
        EngineLog.await(() -> AndroidNativeFileChannel.close(channel), "channel closed");
    }

    @Test
    public void channelFailuresReachTheEngine() throws Exception {
        int missing = AndroidNativeFileProtocol.link(string("missing.txt"));
        int channel = AndroidNativeFileChannel.link(missing);
        // Opening a channel on a file that does not exist succeeds here; the failure shows up
        // later, on the read.
        AndroidNativeFileChannel.open(channel);
        try {
            // A second channel on the same file while the first is open throws IOException.
            AndroidNativeFileChannel.open(AndroidNativeFileChannel.link(missing));
            fail("one open channel per file");
        } catch (IOException expected) {
        }

        // Reading encrypted data from the missing file is reported through
        // CompletionHandler_failed with 2201/2202 instead of being thrown.
        AndroidNativeFileChannel.readEncrypted(channel, 2201, 2202);
        assertNotNull(EngineLog.await(CHANNEL + "CompletionHandler_failed(2201, 2202, [0, "));
        EngineLog.await(() -> AndroidNativeFileChannel.close(channel), "channel closed");
        // After close, a read is still accepted but fails asynchronously.
        AndroidNativeFileChannel.read(channel, 2203, 2204);
        assertNotNull(EngineLog.await(CHANNEL + "CompletionHandler_failed(2203, 2204, [0, "));
    }

    @Test
    public void fileSystemUnzipsIntoFoldersAndReportsSpace() throws IOException {
        int fileSystem = AndroidFileSystemProtocol.link();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // "d/" is a directory entry, while "d/e/f.txt" has a parent "d/e" with no entry of its
            // own, so unzip must create the missing parent folders.
            out.putNextEntry(new ZipEntry("d/"));
            out.putNextEntry(new ZipEntry("d/e/f.txt"));
            out.write("zipped".getBytes());
        }

        // The result lists only extracted files: the directory entry adds no path, so the array
        // has exactly one element.
        String[] unzipped = ObjectMapper.convert_ByteArray_To_StringArray(AndroidFileSystemProtocol.unzip(fileSystem, zip.toByteArray(), string("out")));

        File expected = new File(activity.getFilesDir(), "out/d/e/f.txt");
        assertArrayEquals(new String[]{expected.getPath()}, unzipped);
        assertEquals("zipped", new String(Files.readAllBytes(expected.toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(activity.getFilesDir(), "out/d").isDirectory());
        // Only checks that a value is reported, since free space in the test environment can be
        // any non-negative number.
        assertTrue(AndroidFileSystemProtocol.freeSpace(fileSystem) >= 0);
        try {
            // Assets are looked up by name, and a missing one throws IOException.
            AndroidFileSystemProtocol.loadResource(fileSystem, string("no-such-asset.bin"));
            fail("a missing asset cannot be loaded");
        } catch (IOException expected2) {
        }
    }

    /**
     * Serializes a Java string with ObjectMapper.writeString, the form the protocols expect for
     * path arguments.
     */
    private static byte[] string(String value) {
        MemoryOutputStream out = new MemoryOutputStream();
        ObjectMapper.writeString(value, out);
        return out.getByteArray();
    }
}
