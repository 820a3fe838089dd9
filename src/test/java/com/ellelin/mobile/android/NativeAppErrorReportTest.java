package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.widget.TextView;

import com.pribeto.zombiesettlersv2.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import gameserver.GameServer;

/** Error reports to the game server and the crash report screen. */
@RunWith(RobolectricTestRunner.class)
public class NativeAppErrorReportTest {
    @Test
    public void errorWithStackTraceReachesServerThenCrashScreenMailsTheDump() throws Exception {
        Activity activity = EngineLog.start();
        GameServer.clear();
        NativeApp.putSharedPrefsString("USER", "ann-42");
        Files.write(activity.getFileStreamPath("crash.dmp").toPath(), "dump bytes".getBytes(StandardCharsets.UTF_8));
        NativeApp.serverLogError("render", "file://crash.dmp", "at Engine.draw()");

        EngineLog.await(() -> EngineLog.serverRequests().size() == 1, "error report");
        String form = URLDecoder.decode(EngineLog.serverRequests().get(0).bodyText(), "UTF-8");
        assertTrue(form, form.startsWith("user=ann-42&error={"));
        assertTrue(form, form.contains("\"reason\":\"render\"") && form.contains("\"throwable\":\"at Engine.draw()\""));
        assertTrue(form, form.contains(Base64.getUrlEncoder().withoutPadding().encodeToString("dump bytes".getBytes(StandardCharsets.UTF_8))));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CrashReportActivity.REQUEST_CODE, started.requestCode);
        assertEquals("content://com.pribeto.zombiesettlersv2.internalFileProvider/crash.dmp", started.intent.getStringExtra("attachment"));
        CrashReportActivity screen = Robolectric.buildActivity(CrashReportActivity.class, started.intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.pribeto.zombiesettlersv2.R.string.crash_report_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent mail = shadowOf(screen).getNextStartedActivity();
        while (!Intent.ACTION_SENDTO.equals(mail.getAction())) {
            mail = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals("mailto:reports@mail.example", mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart());
        assertEquals("Crash Report (zombiecastaways)-> UID: ann-42, version:3.4.1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        try (InputStream attachment = activity.getContentResolver().openInputStream((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals("dump bytes", new String(attachment.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void crashScreenKeepsOneDialogAndClosesWithoutAMailApp() {
        Activity activity = EngineLog.start();
        shadowOf(activity.getApplication()).checkActivities(true);
        ActivityController<CrashReportActivity> screen = Robolectric.buildActivity(CrashReportActivity.class,
                new Intent(activity, CrashReportActivity.class).putExtra("body", "at Engine.draw()")).setup();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        screen.pause().resume();
        assertFalse(first.isShowing());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void errorSentOfflineIsStoredAndResentAtNextStart() {
        Activity activity = EngineLog.start();
        GameServer.clear();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        EngineLog.goOffline(activity);
        NativeApp.serverLogError(activity, "physics", "nan", "at World.step()", false, false);
        EngineLog.await(() -> activity.getFileStreamPath("error_log").length() > 0, "stored error log");
        assertTrue(EngineLog.serverRequests().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        EngineLog.start();
        EngineLog.await(() -> EngineLog.serverRequests().size() == 1, "resent error log");
        String form = EngineLog.serverRequests().get(0).bodyText();
        assertTrue(form, form.contains("Sending+stored+error+log.") && form.contains("at+World.step"));
        EngineLog.await(() -> !NativeApp.fileExists("error_log", true), "stored log removed after sending");
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void warningsAndLogBatchesReachTheServer() {
        EngineLog.start();
        GameServer.clear();
        NativeApp.putSharedPrefsString("USER", "ann-42");
        NativeApp.serverLogWarning("slow", "frame took 80 ms");
        NativeApp.serverLogBatch(new byte[]{1, 2, 3});
        EngineLog.await(() -> EngineLog.serverRequests().size() == 2, "warning and batch");

        GameServer.Request warning = EngineLog.serverRequests().stream().filter(r -> r.path.equals("/service/error")).findFirst().get();
        assertTrue(warning.bodyText(), warning.bodyText().contains("frame+took+80+ms"));
        GameServer.Request batch = EngineLog.serverRequests().stream().filter(r -> r.path.equals("/service/log/compressed")).findFirst().get();
        assertTrue(batch.contentType, batch.contentType.startsWith("multipart/form-data; boundary="));
        String body = new String(batch.body, StandardCharsets.ISO_8859_1);
        assertTrue(body, body.contains("name=\"userId\"") && body.contains("ann-42") && body.contains("name=\"compressedLog\"") && body.contains("\u0001\u0002\u0003"));
    }
}
