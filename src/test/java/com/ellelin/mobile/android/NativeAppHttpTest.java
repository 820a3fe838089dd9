/*
 * Robolectric tests that drive NativeApp.sendHttpRequest and its network subscription against the
 * local GameServer. They check both what the server receives and the callback lines the engine
 * gets, which EngineLog.awaitLog matches as full text. Each request carries a numeric id that
 * comes back as the last callback argument, so each test uses distinct ids to tell answers apart.
 * GameServer.clear runs first wherever recorded requests are read by index.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pribeto.zombiesettlersv2.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import gameserver.GameServer;

/** The engine's old HTTP requests and network state through NativeApp. */
@RunWith(RobolectricTestRunner.class)
public class NativeAppHttpTest {
    /**
     * Prefix of every engine callback line that the tests wait for.
     */
    private static final String ENGINE = "com.ellelin.mobile.android.NativeApp.";

    @Test
    public void sendsGetAndPostAndAnswersTheEngine() {
        EngineLog.start();
        GameServer.clear();
        // For GET, the body bytes become the query string: a space turns into + and = inside a
        // value is percent-encoded, as the path assertion below shows.
        NativeApp.sendHttpRequest(GameServer.url() + "/scores", "GET", "q=a b&n=1&token=YWJjZA==".getBytes(StandardCharsets.UTF_8), "", 5000, 71);
        // The trailing 71 is the request id, pairing this answer with its request.
        EngineLog.awaitLog(ENGINE + "onResponse(200, [79, 75], OK, text/plain; charset=utf-8, 71)");
        NativeApp.sendHttpRequest(GameServer.url() + "/save", "POST", "{\"gold\":5}".getBytes(StandardCharsets.UTF_8), "application/json", 5000, 72);
        EngineLog.awaitLog(ENGINE + "onResponse(200, [79, 75], OK, text/plain; charset=utf-8, 72)");

        GameServer.Request get = EngineLog.serverRequests().get(0);
        // The recorded path starts with /service, the base that GameServer.url() supplies.
        assertEquals("GET /service/scores?q=a+b&n=1&token=YWJjZA%3D%3D", get.method + " " + get.path);
        GameServer.Request post = EngineLog.serverRequests().get(1);
        assertEquals("POST /service/save application/json {\"gold\":5}", post.method + " " + post.path + " " + post.contentType + " " + post.bodyText());
    }

    @Test
    public void sendsAGetParameterWithoutAValue() {
        EngineLog.start();
        GameServer.clear();
        // A key without = is forwarded bare, not as all=.
        NativeApp.sendHttpRequest(GameServer.url() + "/scores", "GET", "all&n=1".getBytes(StandardCharsets.UTF_8), "", 5000, 76);
        EngineLog.awaitLog(ENGINE + "onResponse(200, [79, 75], OK, text/plain; charset=utf-8, 76)");
        assertEquals("/service/scores?all&n=1", EngineLog.serverRequests().get(0).path);
    }

    @Test
    public void sendsOtherMethodsAsThemselves() {
        EngineLog.start();
        GameServer.clear();
        // With an empty body, DELETE still reaches the server under its own method name.
        NativeApp.sendHttpRequest(GameServer.url() + "/save", "DELETE", new byte[0], "", 5000, 77);
        EngineLog.awaitLog(ENGINE + "onResponse(200, [79, 75], OK, text/plain; charset=utf-8, 77)");
        assertEquals("DELETE", EngineLog.serverRequests().get(0).method);
    }

    /** No server listening is a socket error; no answer in the engine's time is a time-out. */
    @Test
    public void failuresReachTheEngineWithTheirErrorCategory() throws Exception {
        EngineLog.start();
        // closedPort gives a port with nothing listening, so the connection is refused.
        NativeApp.sendHttpRequest("http://127.0.0.1:" + EngineLog.closedPort() + "/x", "GET", new byte[0], "", 5000, 73);
        // ConnectException is a SOCKET_ERROR, whose ordinal is 1.
        EngineLog.awaitLog(ENGINE + "onResponseFailed(1, 73)");

        // With backlog 1 and no accept call, the connection is queued but never answered, so the
        // 300 ms limit runs out and the engine gets category -2.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            NativeApp.sendHttpRequest("http://127.0.0.1:" + silent.getLocalPort() + "/slow", "GET", new byte[0], "", 300, 75);
            EngineLog.awaitLog(ENGINE + "onResponseFailed(-2, 75)");
        }
    }

    @Test
    public void reportsNetworkStateAndFailsOfflineRequestsAtOnce() {
        Activity activity = EngineLog.start();
        // Subscribing with id 5 reports the current state at once, then reports later changes
        // under the same id until unsubscribe.
        NativeApp.subscribe(5);
        EngineLog.awaitLog(ENGINE + "onNetworkStateChanged(5, true)");

        EngineLog.goOffline(activity);
        EngineLog.awaitLog(ENGINE + "onNetworkStateChanged(5, false)");

        NativeApp.sendHttpRequest(GameServer.url() + "/scores", "GET", new byte[0], "", 5000, 74);
        // While offline, the request fails with category -3, not the socket error 1.
        EngineLog.awaitLog(ENGINE + "onResponseFailed(-3, 74)");
        NativeApp.unsubscribe(5);
    }
}
