/*
 * Shows a long toast from any thread by posting it to the context's UI thread, only when the given
 * Toaster$ToastLevel has allowed set.
 */
package com.ellelin.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class Toaster {

    final Context context;

    public Toaster(Context context) {
        this.context = context;
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public void toast(final Toaster$ToastLevel level, final String messsage) {
        if (level.allowed) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, messsage, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
