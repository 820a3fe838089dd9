/*
 * Posts an error report to the server's /error path as a URL-encoded form with user and error
 * fields, where error is a JSON description of the app, the device and the failure. The static
 * getMessageBody builds that JSON and can be used without a request. When a send fails and a
 * throwable is present, the report is kept in the "error_log" file. The first failure writes the
 * full JSON, and later failures append two newlines and the throwable text. A successful send
 * deletes that file.
 */
package com.ellelin.mobile.android;

import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class ServerLogErrorRequest extends HttpRequest {

    private final String uid;
    private final String reason;
    private final String message;
    private final String throwable;

    public ServerLogErrorRequest(String userId, String reason, String message, String throwable) {
        super("POST");
        // Nulls become empty strings here, so getMessageBody and onFailed can call isEmpty on
        // these fields.
        this.uid = userId != null ? userId : "";
        this.reason = reason == null ? "" : reason;
        this.message = message == null ? "" : message;
        this.throwable = throwable == null ? "" : throwable;
        
        String s = "user=" + userId + "&" + "error=" + getMessageBody();
        
        try {
            s = URLEncoder.encode(s , "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        
        // Must come after the fields are assigned, because getMessageBody reads them.
        setContent(urlEncode(new String[]{"user", userId, "error", getMessageBody()}));
        setType("application/x-www-form-urlencoded; charset=utf-8");
    }

    private String getMessageBody() {
        return getMessageBody(uid, reason, throwable, message);
    }

    /**
     * Keys for uid, reason, message and throwable are added only when their values are non-empty.
     * If building the JSON throws, the result is instead plain text with the exception message,
     * its cause and the full stack.
     */
    public static String getMessageBody(String uid, String reason, String throwable, String message) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("version", NativeApp.getAppVersion());
            payload.put("android_version", android.os.Build.VERSION.SDK_INT);
            payload.put("build_name", BuildConfig.buildName);
            if (uid != null && !uid.isEmpty())
                payload.put("uid", uid);
            payload.put("device", android.os.Build.DEVICE);
            payload.put("brand", android.os.Build.BRAND);
            payload.put("manufacturer", android.os.Build.MANUFACTURER);
            payload.put("model", android.os.Build.MODEL);
            payload.put("product", android.os.Build.PRODUCT);

            // From API 21 the full ABI list is sent; older systems report the two legacy ABI
            // fields.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                payload.put("supported_abis", new JSONArray(android.os.Build.SUPPORTED_ABIS));
            } else {
                payload.put("supported_abis",
                        new JSONArray()
                            .put(android.os.Build.CPU_ABI)
                            .put(android.os.Build.CPU_ABI2)
                    );
            }
            payload.put("library_abi", NativeApp.libraryAbi());

            if (reason != null && !reason.isEmpty())
                payload.put("reason", reason);
            if (message != null && !message.isEmpty())
                payload.put("message", message);
            if (throwable != null && !throwable.isEmpty())
                payload.put("throwable", throwable);
            
            return payload.toString();
        } catch (Exception e) {
            return "caught exception: " + e.getMessage() + ", cause: " + e.getCause() +
                   ", stack: " + expandTrace(e.getStackTrace(), e.getStackTrace().length);
        }
    }
    
    /**
     * Joins the first min(cnt, st.length) frames, each followed by a newline; cnt 5 with 3 frames
     * gives 3 lines.
     */
    private static String expandTrace(StackTraceElement st[], int cnt) {
        
        String log = "";
        
        for (int index = 0; index < Math.min(cnt, st.length); index++)
            log += st[index].toString() + "\n";
    
        return log;
    }

    @Override
    public String getUrl() {
        return BuildConfig.serverUrl + "/error";
    }

    public void send() {
        HttpResponseHandler handler = new HttpResponseHandler() {

            @Override
            public void handle(HttpResponse response) {
                // A successful send also removes failures stored by earlier attempts.
                if (NativeApp.fileExists("error_log", true)) {
                    NativeApp.removeFile("error_log");
                }
            }

            @Override
            public void onFailed(int responseCode) {
                try {
                    // Only reports that carry a throwable are stored for later.
                    if (!throwable.isEmpty()) {
                        byte[] errorLog = null;
                        if (NativeApp.fileExists("error_log", true)) {
                            errorLog = NativeApp.loadData("error_log", true, false);
                        }
    
                        byte[] newLog;
    
                        if (errorLog != null) {
                            int length = errorLog.length;
                            byte[] throwableBytes = throwable.getBytes();
                            byte[] sepBytes = "\n".getBytes();
                            // Example: a 100-byte log, a 20-byte throwable and a 1-byte newline
                            // give 122 bytes: the old log at 0–99, newlines at 100 and 101, and
                            // the throwable at 102–121. getBytes uses the platform default
                            // charset.
                            newLog = new byte[length + throwableBytes.length + sepBytes.length * 2];
                            System.arraycopy(errorLog, 0, newLog, 0, length);
                            System.arraycopy(sepBytes, 0, newLog, length, sepBytes.length);
                            System.arraycopy(sepBytes, 0, newLog, length + sepBytes.length, sepBytes.length);
                            System.arraycopy(throwableBytes, 0, newLog, length + sepBytes.length * 2, throwableBytes.length);
                        } else {
                            // The first stored failure keeps the full JSON report, while appended
                            // failures add only the throwable text.
                            newLog = getMessageBody().getBytes();
                        }
    
                        NativeApp.saveData("error_log", newLog, true, false);
                    }
                } catch (Exception ex) {

                }
            }
        };

        NativeApp.sendHttpRequest(this, handler);
    }
}
