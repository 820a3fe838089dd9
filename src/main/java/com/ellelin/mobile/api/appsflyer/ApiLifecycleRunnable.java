/*
 * Deferred call that picks one of three static AndroidAppsFlyerApi methods by kind and casts
 * target to suit it.
 */
package com.ellelin.mobile.api.appsflyer;

import com.ellelin.mobile.android.BaseActivity;

public final class ApiLifecycleRunnable implements Runnable {

  public final int kind;
  public final Object target;

  public ApiLifecycleRunnable(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        AndroidAppsFlyerApi.runPostedAction((AndroidAppsFlyerApi) target);
        return;
      case 1:
        AndroidAppsFlyerApi.runPostedUpdate((AndroidAppsFlyerApi) target);
        return;
      // Any kind other than 0 or 1 ends here, so target must be a BaseActivity.
      default:
        AndroidAppsFlyerApi.runActivityAction((BaseActivity) target);
    }
  }
}
