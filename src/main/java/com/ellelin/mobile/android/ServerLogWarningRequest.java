/*
 * Posts a warning to the same /error path as a URL-encoded form with user and error fields. The
 * JSON holds the app version, build name, device details, the two legacy ABI fields, and any
 * non-empty uid, reason and message. send passes a null response handler.
 */
package com.ellelin.mobile.android;

import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponseHandler;

import org.json.JSONObject;

@Deprecated
public class ServerLogWarningRequest extends HttpRequest 
{
    private final String uid;
    private final String reason;
    private final String message;

    public ServerLogWarningRequest(String userId, String reason, String message) 
    {
        super("POST");
        this.uid = userId != null ? userId : "";
        this.reason = reason == null ? "" : reason;
        this.message = message == null ? "" : message;

        // Must follow the field assignments, because getMessageBody reads them.
        setContent(urlEncode(new String[]{"user", userId, "error", getMessageBody()}));
        setType("application/x-www-form-urlencoded; charset=utf-8");
    }
    
    /**
     * Can call isEmpty directly because the constructor replaced nulls with empty strings; returns
     * "" if building the JSON throws.
     */
    public String getMessageBody() 
    {
        JSONObject payload = new JSONObject();
        try 
        {
            payload.put("version", NativeApp.getAppVersion());
            payload.put("build_name", BuildConfig.buildName);
            if (!uid.isEmpty()) 
                payload.put("uid", uid);
            payload.put("device", android.os.Build.DEVICE);
            payload.put("brand", android.os.Build.BRAND);
            payload.put("manufacturer", android.os.Build.MANUFACTURER);
            payload.put("model", android.os.Build.MODEL);
            payload.put("product", android.os.Build.PRODUCT);
            payload.put("cpu_abi", android.os.Build.CPU_ABI);
            payload.put("cpu_abi2", android.os.Build.CPU_ABI2);

            if (!reason.isEmpty())
                payload.put("reason", reason);
            if (!message.isEmpty())
                payload.put("message", message);

            return payload.toString();
        } 
        catch (Exception e) 
        {

        }
        
        return "";
    }

    @Override
    public String getUrl()
    {
        return BuildConfig.serverUrl + "/error";
    }

    public void send()
    {
        // No handler is given, so this class does not observe the outcome of the send.
        HttpResponseHandler handler = null;
            
        NativeApp.sendHttpRequest(this, handler);
    }
}
