/*
 * Shows a modal alert dialog with a title, message and up to two buttons, and reports button taps
 * to a caller-supplied handler. The dialog is built and shown on the UI thread of the activity
 * held by the shared context provider. init creates the single instance once and throws if it is
 * called again.
 */
package com.ellelin.mobile.api.popups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.sucre.Option;

public final class AndroidPopupBuilderApi {

    private static AndroidPopupBuilderApi instance;

    private AndroidPopupBuilderApi() {
    }

    /**
     * Throws RuntimeException on any second call, so init must run exactly once while the static
     * field holds its instance.
     */
    public static void init() {
        if (instance != null) {
            throw new RuntimeException("Already Initialized!");
        }
        instance = new AndroidPopupBuilderApi();
    }

    /**
     * The provider's context must be an Activity or the cast throws ClassCastException. The dialog
     * work is posted with runOnUiThread because views may only be built on that thread, so show
     * can be called from any thread and returns before the dialog appears.
     */
    public static void show(final String title, final String content, final String accept, final String cancel, final PopupButtonsHandler handler) {
        ((Activity) AndroidModules.ContextProvider.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = new AlertDialog.Builder(
                        AndroidModules.ContextProvider.getContext(),
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar).create();

                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Back presses and outside taps do not close the dialog; only a button does, since
                // AlertDialog buttons dismiss it after their listener runs. If neither label
                // passes Option.some, the dialog has no buttons.
                dialog.setCancelable(false);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // Once shown, the dialog hides the status and navigation bars and is
                        // marked not focusable, so it does not take input focus from the window
                        // below.
                        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                });

                dialog.setTitle(title);
                dialog.setMessage(content);
                // A button is added only when Option.some accepts its label; the positive button
                // reports to onConfirm and the negative one to onDismiss.
                if (Option.some(accept)) {
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.onConfirm();
                        }
                    });
                }
                if (Option.some(cancel)) {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.onDismiss();
                        }
                    });
                }
                dialog.show();
            }
        });
    }

}
