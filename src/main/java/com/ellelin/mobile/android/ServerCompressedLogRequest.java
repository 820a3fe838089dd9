/*
 * Uploads a compressed log, together with the user id, as a multipart form to the server's
 * /log/compressed path. Both fields are added in the constructor; send closes the body and hands
 * the request to NativeApp with a handler that ignores success and failure alike.
 */
package com.ellelin.mobile.android;

import com.ellelin.mobile.android.network.MultipartRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;

import java.io.IOException;

public class ServerCompressedLogRequest extends MultipartRequest {

    private static final String USER_ID_PARAM = "userId";

    private static final String COMPRESSED_LOG_PARAM = "compressedLog";

    public ServerCompressedLogRequest(String userId, byte[] compressedLog) throws IOException {
        addFormField(USER_ID_PARAM, userId);
        addBinaryField(COMPRESSED_LOG_PARAM, compressedLog);
    }

    @Override
    public String getUrl() {
        return BuildConfig.serverUrl + "/log/compressed";
    }

    public void send() {
        // Ends the multipart body, so every field must be added before send is called.
        closeBody();

        HttpResponseHandler handler = new HttpResponseHandler() {

            @Override
            public void handle(HttpResponse response) {
            }

            @Override
            public void onFailed(int responseCode) {
            }
        };

        NativeApp.sendHttpRequest(this, handler);
    }
}
