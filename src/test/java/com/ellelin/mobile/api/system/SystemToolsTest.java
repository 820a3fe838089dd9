package com.ellelin.mobile.api.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SystemToolsTest {

    /**
     * The engine reaches the instance methods through the static field init() sets.
     */
    private static AndroidSystemToolsApi instance() throws Exception {
        Field field = AndroidSystemToolsApi.class.getDeclaredField("instance");
        field.setAccessible(true);
        return (AndroidSystemToolsApi) field.get(null);
    }

    @Test
    public void clipboardPermissionAndSettings() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        AndroidSystemToolsApi.putToClipboard("invite-code-42");
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        instance().askForPermission(6001, 6002, 0);
        assertNotNull(EngineLog.await("com.ellelin.mobile.api.system.AndroidSystemToolsApi.native_ask_for_permission_callback(6001, 6002, 0, null)"));
        assertTrue(instance().hasPermission(0));

        // No settings screen on this device: nothing is started and the engine is told false.
        assertFalse(instance().openSystemSettings());
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Settings";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settings);
        assertTrue(instance().openSystemSettings());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
