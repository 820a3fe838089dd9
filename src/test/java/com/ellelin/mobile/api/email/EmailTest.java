/*
 * Drives the email bridge the way the engine does. Static setters fill one pending message, and
 * compose turns it into an ACTION_SENDTO mailto intent started from the launcher. The
 * ComposeListener's pointer comes back in an engine callback. The attachment is written as a file
 * in the app's files folder and shared through the app's content provider, and clean removes that
 * file afterwards.
 */
package com.ellelin.mobile.api.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EmailTest {

    @Test
    public void composeOpensMailAppWithAttachment() throws Exception {
        LauncherActivity activity = EngineLog.start();
        String[] to = {"support@game.example"};
        // Expected to be false in this environment; the compose path below goes ahead regardless.
        assertFalse(AndroidEmailApi.canSendEmail(to));

        AndroidEmailApi.setRecipients(to);
        AndroidEmailApi.setSubject("Bug report");
        AndroidEmailApi.setMessage("The mill vanished.");
        // Only the attachment's file name is kept: "logs/game.log" becomes mail-game.log in the
        // files folder, as the URI and the clean check below show.
        AndroidEmailApi.addAttachment("logs/game.log", "log line".getBytes("UTF-8"));
        // 7001 is the pointer echoed back in the onComposeFinished callback.
        AndroidEmailApi.compose(new ComposeListener(7001));

        // getNextStartedActivity returns the intent that compose started, in place of launching a
        // mail app.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto", intent.getData().getScheme());
        assertArrayEquals(to, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug report", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attachment = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.pribeto.zombiesettlersv2.internalFileProvider/mail-game.log", attachment.toString());
        // The mail app may read it: the read grant covers the intent's ClipData.
        assertEquals(attachment, intent.getClipData().getItemAt(0).getUri());
        // The other flags are masked out so that only the read-grant bit is compared.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertNotNull(EngineLog.await("com.ellelin.mobile.api.email.ComposeListener.ComposeListener_onComposeFinished(7001, true)"));

        // clean must delete the attachment copy, which the file check then proves.
        AndroidEmailApi.clean();
        assertFalse(new File(activity.getFilesDir(), "mail-game.log").exists());
    }
}
