// Stand-in for Firebase's FirebaseOptions (firebase-common), which no registry serves here: the
// app's Firebase configuration, read from its string resources. Called members only.
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

public final class FirebaseOptions {
    private final String gcmSenderId;

    private FirebaseOptions(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    /**
     * From the string resource gcm_defaultSenderId; null when google_app_id is missing or empty.
     */
    public static FirebaseOptions fromResource(Context context) {
        String applicationId = string(context, "google_app_id");
        if (applicationId == null || applicationId.isEmpty()) {
            return null;
        }
        return new FirebaseOptions(string(context, "gcm_defaultSenderId"));
    }

    private static String string(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : resources.getString(id);
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }
}
