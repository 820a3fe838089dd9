package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import gameserver.GameServer;

/** J7: the engine's old HTTP requests and network state through NativeApp. */
@RunWith(RobolectricTestRunner.class)
public class NativeAppHttpTest {
    private static final String ENGINE = "com.ellelin.mobile.android.NativeApp.";

    @Test
    public void sendsGetAndPostAndAnswersTheEngine() {
        EngineRun.start();
        GameServer.clear();
        NativeApp.sendHttpRequest(GameServer.url() + "/scores", "GET", "q=a b&n=1".getBytes(StandardCharsets.UTF_8), "", 5000, 71);
        EngineRun.awaitLog(ENGINE + "onResponse(200, [79, 75], OK, text/plain; charset=utf-8, 71)");
        NativeApp.sendHttpRequest(GameServer.url() + "/save", "POST", "{\"gold\":5}".getBytes(StandardCharsets.UTF_8), "application/json", 5000, 72);
        EngineRun.awaitLog(ENGINE + "onResponse(200, [79, 75], OK, text/plain; charset=utf-8, 72)");

        GameServer.Request get = EngineRun.serverRequests().get(0);
        assertEquals("GET /service/scores?q=a+b&n=1", get.method + " " + get.path);
        GameServer.Request post = EngineRun.serverRequests().get(1);
        assertEquals("POST /service/save application/json {\"gold\":5}", post.method + " " + post.path + " " + post.contentType + " " + post.bodyText());
    }

    @Test
    public void failsWithTheErrorCategoryWhenNoServerListens() throws Exception {
        EngineRun.start();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        NativeApp.sendHttpRequest("http://127.0.0.1:" + closedPort + "/x", "GET", new byte[0], "", 5000, 73);
        // ConnectException is a SOCKET_ERROR, whose ordinal is 1.
        EngineRun.awaitLog(ENGINE + "onResponseFailed(1, 73)");
    }

    @Test
    public void failsWithTimeOutWhenTheServerDoesNotAnswerInTheEnginesTime() throws Exception {
        EngineRun.start();
        try (ServerSocket silent = new ServerSocket(0)) {
            NativeApp.sendHttpRequest("http://127.0.0.1:" + silent.getLocalPort() + "/slow", "GET", new byte[0], "", 300, 75);
            EngineRun.awaitLog(ENGINE + "onResponseFailed(-2, 75)");
        }
    }

    @Test
    public void reportsNetworkStateAndFailsOfflineRequestsAtOnce() {
        Activity activity = EngineRun.start();
        NativeApp.subscribe(5);
        EngineRun.awaitLog(ENGINE + "onNetworkStateChanged(5, true)");

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EngineRun.awaitLog(ENGINE + "onNetworkStateChanged(5, false)");

        NativeApp.sendHttpRequest(GameServer.url() + "/scores", "GET", new byte[0], "", 5000, 74);
        EngineRun.awaitLog(ENGINE + "onResponseFailed(-3, 74)");
        NativeApp.unsubscribe(5);
    }
}
