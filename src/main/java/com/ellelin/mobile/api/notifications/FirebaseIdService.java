/*
 * Relays each Firebase token refresh to the app as a broadcast, which the receivers set up by
 * AndroidNotificationsSdk.getRegistrationId are waiting for.
 */
package com.ellelin.mobile.api.notifications;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Context context = getApplicationContext();
        // Uses the same named Firebase instance as the SDK, creating it if needed.
        FirebaseApp firebaseApp = AndroidNotificationsSdk.getFirebaseApp(context);
        Log.d("ellelin", "Notification: " + "Has FirebaseApp in FirebaseIdService: " + (firebaseApp != null));
        if (firebaseApp != null) {
            String refreshedToken = FirebaseInstanceId.getInstance(firebaseApp).getToken();
            Log.d("ellelin", "Notification: " + "Firebase Refreshed token: " + refreshedToken);
            Intent intent = new Intent(AndroidNotificationsSdk.TOKEN_ID_INTENT_FILTER);
            // Limiting the broadcast to this package keeps other apps from receiving the token.
            intent.setPackage(context.getPackageName());
            // The token may still be null here; the receiving side then reports failure.
            intent.putExtra(AndroidNotificationsSdk.TOKEN_ID, refreshedToken);
            context.sendBroadcast(intent);
        }
    }
}
