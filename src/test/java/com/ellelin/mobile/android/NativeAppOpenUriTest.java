/*
 * Checks that NativeApp.openURI starts a view intent only for a link that some installed activity
 * resolves, and otherwise returns false and starts nothing.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine opens a link in whatever app handles it. */
@RunWith(RobolectricTestRunner.class)
public class NativeAppOpenUriTest {
    @Test
    public void opensOnlyLinksSomeAppHandles() {
        LauncherActivity launcher = EngineLog.start();
        // No activity is registered for this scheme, so openURI returns false.
        assertFalse(NativeApp.openURI("zombie://nowhere"));
        assertNull(shadowOf(launcher).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/news"));
        // A minimal ResolveInfo registered for this exact view intent makes the package manager
        // report a handler for the link.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(view, browser);
        assertTrue(NativeApp.openURI("http://127.0.0.1/news"));

        // The started intent keeps ACTION_VIEW and the same data string that the engine passed.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1/news", started.getDataString());
    }
}
