/*
 * Checks NativeApp's preference calls against the activity's private SharedPreferences file, which
 * is named after the package, so each value is seen both through NativeApp and in storage. The
 * first test writes a string and a boolean, reads them back both ways, then removes the boolean.
 * The second expects the PROF_FPS key to be kept only in memory. It also expects a null string to
 * be refused and a warning naming the key to reach GameServer.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.pribeto.zombiesettlersv2.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/** The engine's settings through NativeApp's shared-prefs calls. */
@RunWith(RobolectricTestRunner.class)
public class NativeAppPreferencesTest {
    @Test
    public void storesReadsAndRemovesSettings() {
        Activity activity = EngineLog.start();
        // The assertions expect NativeApp to write to this file, so reading it directly shows what
        // actually reached storage.
        SharedPreferences stored = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        NativeApp.putSharedPrefsString("USER", "ann-42");
        NativeApp.putSharedPrefsBoolean("music_on", true);

        assertEquals("ann-42", stored.getString("USER", null));
        assertEquals("ann-42", NativeApp.getSharedPrefsString("USER", "none"));
        assertTrue(NativeApp.getSharedPrefsBoolean("music_on", false));

        // After removal the key is gone from the file, and NativeApp falls back to the default
        // passed in.
        NativeApp.removePrefs("music_on");
        assertFalse(stored.contains("music_on"));
        assertFalse(NativeApp.getSharedPrefsBoolean("music_on", false));
    }

    @Test
    public void profilingKeysStayInMemoryAndNullStringsAreRefused() {
        Activity activity = EngineLog.start();
        SharedPreferences stored = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Reset before the writes, since the wait below expects exactly one recorded server
        // request, the warning about the null value.
        GameServer.clear();
        NativeApp.putSharedPrefsBoolean("PROF_FPS", true);
        NativeApp.putSharedPrefsString("nick", null);

        assertTrue(NativeApp.getSharedPrefsBoolean("PROF_FPS", false));
        // PROF_FPS is readable through NativeApp yet absent from the file, so its value lives only
        // in memory; removing it still clears it.
        assertFalse(stored.contains("PROF_FPS"));
        NativeApp.removePrefs("PROF_FPS");
        assertFalse(NativeApp.getSharedPrefsBoolean("PROF_FPS", false));
        assertFalse(stored.contains("nick"));
        // The warning is sent off the test thread, so the test waits for it to be recorded rather
        // than checking at once.
        EngineLog.await(() -> EngineLog.serverRequests().size() == 1, "warning about the null value");
        assertTrue(EngineLog.serverRequests().get(0).bodyText().contains("nick"));
    }
}
