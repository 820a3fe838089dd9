/*
 * Shows short toasts on the UI thread, gated per category by each ToastLevel's allowed flag.
 */
package com.ellelin.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class Toaster {

  private final Context context;

  public void toast(ToastLevel level, final String msg) {
    if (context != null && level.allowed) {
      ((Activity) context).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();;
        }
      });
    }
  }

  public Toaster(Context context) {
    this.context = context;
  }

  public enum ToastLevel {
    io_write(false),
    io_read(false),
    gc(false),
    long_operation(false);

    private final boolean allowed;

    ToastLevel(boolean allowed) {
      this.allowed = allowed;
    }
  }

}
