// Stand-in for the Usercentrics consent SDK (com.usercentrics.sdk), which no registry serves.
package com.usercentrics.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import unnamed.FormResponse;

/**
 * The consent banner: a dialog with "Accept all" and "Deny all" (the second layer adds "Save"
 * for the choices as they are). Closing it without a button reports NO_INTERACTION and stores
 * nothing. Must be shown on the main thread.
 */
public final class UsercentricsBanner {
    private final Context context;
    private AlertDialog dialog;

    public UsercentricsBanner(Context context) {
        this.context = context;
    }

    public void showFirstLayer(Function1<? super FormResponse, Unit> callback) {
        show(false, callback);
    }

    public void showSecondLayer(Function1<? super FormResponse, Unit> callback) {
        show(true, callback);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void show(boolean secondLayer, final Function1<? super FormResponse, Unit> callback) {
        final UsercentricsSDK sdk = Usercentrics.getInstance();
        final UsercentricsUserInteraction[] chosen = {UsercentricsUserInteraction.NO_INTERACTION};
        DialogInterface.OnClickListener onButton = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                chosen[0] = which == DialogInterface.BUTTON_POSITIVE ? UsercentricsUserInteraction.ACCEPT_ALL
                        : which == DialogInterface.BUTTON_NEGATIVE ? UsercentricsUserInteraction.DENY_ALL
                        : UsercentricsUserInteraction.GRANULAR;
                sdk.saveInteraction(chosen[0]);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(secondLayer ? "Privacy settings" : "We value your privacy")
                .setMessage("Setting " + sdk.getSettingsId())
                .setPositiveButton("Accept all", onButton)
                .setNegativeButton("Deny all", onButton);
        if (secondLayer) {
            builder.setNeutralButton("Save", onButton);
        }
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                callback.invoke(new FormResponse(chosen[0], sdk.getConsents(), sdk.getControllerId()));
            }
        });
        dialog.show();
    }
}
