package com.ellelin.mobile.api.helpshift;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellelin.mobile.helpshift.HelpShiftSDK;

import java.io.Serializable;
import java.util.Map;

/**
 * Receives what FcmNotificationsApi forwards to the support desk: the push token ("TOKEN") and
 * support desk messages ("MESSAGE", a HashMap of the message data).
 */
public class FcmReceiver extends BroadcastReceiver {
    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("TOKEN");
        if (token != null) {
            HelpShiftSDK.registerPushToken(context, token);
        }
        Serializable message = intent.getSerializableExtra("MESSAGE");
        if (message instanceof Map) {
            HelpShiftSDK.handlePush(context, (Map<String, String>) message);
        }
    }
}
