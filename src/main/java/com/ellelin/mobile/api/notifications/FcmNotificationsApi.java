/*
 * Registers the app for Firebase Cloud Messaging and passes tokens and messages on to optional
 * helper receivers. The static helpers send explicit broadcasts to receiver classes that are
 * looked up by name at run time, so a missing class only prints a stack trace.
 * registerForRemoteNotifications asks FirebaseMessaging for the token and reports it through a
 * wrapping listener, which first forwards the token to the HelpShift receiver. If that fetch fails
 * while Play services are usable, it waits for the token broadcast that
 * FirebaseRemoteMessagingService.onNewToken sends. Muting is handed to a static flag in that
 * service.
 */
package com.ellelin.mobile.api.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;

import java.util.HashMap;
import java.util.Map;

import unnamed.ReceiverCompat;

public final class FcmNotificationsApi extends AbstractNotificationsApi {
    private static final Log LOG = AndroidLog.forClass(FcmNotificationsApi.class);

    public static Log getLog() {
        return LOG;
    }

    // Falls back to initializing the default app from resources when none exists yet.
    public static FirebaseApp getFirebaseApp(Context context) {
        try {
            return FirebaseApp.getInstance();
        } catch (Exception e) {
            return FirebaseApp.initializeApp(context, FirebaseOptions.fromResource(context));
        }
    }

    public FcmNotificationsApi(BaseActivity baseActivity, String packageName) {
        super(baseActivity, packageName);
    }

    /**
     * Forwards a message only when its data has origin exactly "helpshift". The map is copied into
     * a HashMap because a Bundle needs a Serializable value. A true result tells onMessageReceived
     * to skip its own display. A null origin, any other origin or a missing receiver class returns
     * false.
     */
    public static boolean sendDataToHelpShift(Context context, Map<String, String> data) {
        String origin = data.get("origin");
        if (origin != null && origin.equals("helpshift")) {
            try {
                HashMap<String, String> stringData = new HashMap<>(data);
                Class<?> helpShiftClass = Class.forName("com.ellelin.mobile.api.helpshift.FcmReceiver");
                Intent intent = new Intent(context.getApplicationContext(), helpShiftClass);
                Bundle bundle = new Bundle();
                bundle.putSerializable("MESSAGE", stringData);
                intent.putExtras(bundle);
                context.sendBroadcast(intent);
                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Sends the token under "TOKEN" as an explicit broadcast to the AppsFlyer receiver, which is
     * loaded by name. If that class is not on the class path, the exception is printed and nothing
     * is sent.
     */
    public static void sendTokenToAppsFlyer(Context context, String token) {
        try {
            Class<?> appsFlyerClass = Class.forName("com.ellelin.mobile.api.appsflyer.FcmReceiver");
            Intent intent = new Intent(context.getApplicationContext(), appsFlyerClass);
            Bundle bundle = new Bundle();
            bundle.putString("TOKEN", token);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same pattern as sendTokenToAppsFlyer, aimed at the HelpShift receiver. It runs from
     * onNewToken and from each successful registration.
     */
    public static void sendTokenToHelpShift(Context context, String token) {
        try {
            Class<?> helpShiftClass = Class.forName("com.ellelin.mobile.api.helpshift.FcmReceiver");
            Intent intent = new Intent(context.getApplicationContext(), helpShiftClass);
            Bundle bundle = new Bundle();
            bundle.putString("TOKEN", token);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void muteReceiver(boolean mute) {
        // The flag is static in the service, so muting holds for every later message until it is
        // changed again.
        FirebaseRemoteMessagingService.muteReceiver(mute);
    }

    @Override
    public void registerForRemoteNotifications(final RemoteRegistrationListener listener) {
        // Wraps the caller's listener so that a successful token reaches the HelpShift receiver
        // before the caller sees it. Failures pass straight through.
        final RemoteRegistrationListener innerListener = new RemoteRegistrationListener() {
            @Override
            public void onFail(NotificationsError errorCode, String reason) {
                listener.onFail(errorCode, reason);
            }

            @Override
            public void onSuccess(String token) {
                sendTokenToHelpShift(context, token);
                listener.onSuccess(token);
            }
        };
        // Registration goes ahead only when a default FirebaseApp exists or can be created from
        // resources.
        if (getFirebaseApp(this.context) != null) {
            try {
                FirebaseMessaging firebaseMessaging;
                synchronized (FirebaseMessaging.class) {
                    firebaseMessaging = FirebaseMessaging.getInstance();
                }
                // Fetches the registration token on the messaging executor.
                firebaseMessaging.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure, Play services availability decides the outcome. Any result
                        // other than SUCCESS is reported at once, with the raw availability code
                        // appended to the reason.
                        if (!task.isSuccessful()) {
                            GoogleApiAvailabilityLight googleApiAvailabilityLight = GoogleApiAvailabilityLight.getInstance();
                            int availability = googleApiAvailabilityLight.isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
                            if (availability != ConnectionResult.SUCCESS) {
                                innerListener.onFail(NotificationsError.PUSH_SERVICES_UNAVAILABLE, "Push services unavailable. GPS error code: " + availability);

                                return;
                            }
                            getLog().debug("Fetching FCM registration token failed", task.getException());
                            // Otherwise the token is expected later from onNewToken's broadcast.
                            // The receiver unregisters itself first, so it handles one broadcast
                            // only. An empty or absent TOKEN_ID becomes REGISTRATION_ERROR.
                            BroadcastReceiver receiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    FcmNotificationsApi.this.context.unregisterReceiver(this);
                                    String token = intent.getExtras().getString("TOKEN_ID");
                                    if (token != null && !token.isEmpty()) {
                                        innerListener.onSuccess(token);
                                    } else {
                                        innerListener.onFail(NotificationsError.REGISTRATION_ERROR, "FirebaseMessaging Token is null or empty");
                                    }
                                }
                            };
                            // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
                            // onNewToken sets this app's package on the intent it sends.
                            ReceiverCompat.registerReceiver(context, receiver, new IntentFilter("TOKEN_ID_INTENT_FILTER"), Context.RECEIVER_NOT_EXPORTED);
                            return;
                        }
                        String token = task.getResult();
                        innerListener.onSuccess(token);
                        return;
                    }
                });
            } catch (Exception e) {
                // Catches only exceptions thrown while getting the instance or starting the task.
                // Failures of the task itself arrive in onComplete.
                innerListener.onFail(NotificationsError.REGISTRATION_ERROR, e.getMessage());
            }
        }
    }
}
