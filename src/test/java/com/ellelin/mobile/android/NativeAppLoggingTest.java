/*
 * Robolectric tests that read ShadowLog for the lines written by the engine's logging paths.
 * NativeApp.logMessage maps a level name to an Android log level and builds the tag from a prefix
 * and the category. Handles from AndroidLoggingApiProtocol write lines only after
 * AndroidLoggingApi.initialize(true).
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.ellelin.mobile.api.logging.AndroidLoggingApi;
import com.ellelin.mobile.api.logging.AndroidLoggingApiProtocol;
import com.pribeto.zombiesettlersv2.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The engine's log lines, through NativeApp.logMessage and AndroidLoggingApiProtocol. */
@RunWith(RobolectricTestRunner.class)
public class NativeAppLoggingTest {
    @Test
    public void logMessageWritesTheEngineLineAtItsLevel() {
        EngineLog.start();
        NativeApp.logMessage("error", "net", "request timed out");
        NativeApp.logMessage("debug", "net", "retrying");

        // The tag joins the fixed prefix "unknown" and the category with "::".
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("unknown::net");
        assertEquals(2, items.size());
        assertEquals(Log.ERROR, items.get(0).type);
        assertEquals("request timed out", items.get(0).msg);
        assertEquals(Log.DEBUG, items.get(1).type);
    }

    @Test
    public void protocolLogsOnlyWhenLoggingIsOn() {
        EngineLog.start();
        // Logging is still off here, so this handle's info line leaves nothing under ellelin::ui.
        int quiet = AndroidLoggingApiProtocol.link();
        AndroidLoggingApiProtocol.info(quiet, "ui", "release build");
        assertTrue(ShadowLog.getLogsForTag("ellelin::ui").isEmpty());

        AndroidLoggingApi.initialize(true);
        int handle = AndroidLoggingApiProtocol.link();
        AndroidLoggingApiProtocol.warn(handle, "ui", "button missing");
        // An empty category logs under the bare "ellelin" tag, with no separator.
        AndroidLoggingApiProtocol.error(handle, "", "no tag");
        // Both handles are unlinked, which frees their table slots for later links.
        AndroidLoggingApiProtocol.unlink(handle);
        AndroidLoggingApiProtocol.unlink(quiet);

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("ellelin::ui");
        assertEquals(1, items.size());
        assertEquals(Log.WARN, items.get(0).type);
        assertEquals("button missing", items.get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("ellelin").stream().anyMatch(item -> item.type == Log.ERROR && item.msg.equals("no tag")));
    }
}
