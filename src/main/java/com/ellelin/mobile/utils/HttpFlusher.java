/*
 * Sends telemetry records as a JSON POST to a fixed endpoint, labelling them with a session id
 * made of a start timestamp plus either the user name or a random UUID.
 */
package com.ellelin.mobile.utils;

import android.util.Log;

import com.ellelin.mobile.android.network.RequestExecutor;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class HttpFlusher implements HttpResponseHandler, JavaSampler.Flusher {

    private String user;
    /**
     * uuid and date are static and set once when the class loads, so every instance in the process
     * shares the same session prefix.
     */
    private static String uuid = UUID.randomUUID().toString();
    private static String date = new SimpleDateFormat("yyyy-MM-dd_HH.mm").format(new Date());
    private final RequestExecutor requestExecutor = new RequestExecutor();

    public HttpFlusher(String user) {
        this.user = user;
    }

    @Override
    public void flush(String records) {
        checkUser();
        HttpRequest request = new HttpRequest("POST");
        // records is inserted as is, so it must already be valid JSON; user must be non-null
        // because isEmpty is called on it.
        request.setContent("{ \"session\": \"" + date + "-" + (user.isEmpty() ? uuid : user)
                + "\", \"record\":" + records + "}");


        request.setUrl("http://telemetry.example/mobile-telemetry");
        requestExecutor.execute(request, this);
    }

    private void checkUser() {
        if (user.isEmpty()) {
            // getUser returns an empty string here, so the session falls back to the UUID unless a
            // subclass overrides it.
            user = getUser();
        }
    }

    @Override
    public void onFailed(int statusCode) {
        Log.d("telemetry", Integer.toString(statusCode));
    }

    @Override
    public void handle(HttpResponse r) {
    }

    public String getUser() {
        return "";
    }
}
