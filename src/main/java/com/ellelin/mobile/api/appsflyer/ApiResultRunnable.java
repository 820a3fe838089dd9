/*
 * Deferred call that passes payload to AndroidAppsFlyerApi. Kind 0 expects a String for
 * handleStringResult, and any other kind expects a DeepLinkResult, or the cast fails.
 */
package com.ellelin.mobile.api.appsflyer;

import com.appsflyer.deeplink.DeepLinkResult;

public final class ApiResultRunnable implements Runnable {

  public final int kind;
  public final AndroidAppsFlyerApi api;
  public final Object payload;

  public ApiResultRunnable(AndroidAppsFlyerApi api, Object payload, int kind) {
    this.kind = kind;
    this.api = api;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        AndroidAppsFlyerApi.handleStringResult(api, (String) payload);
        return;
      default:
        AndroidAppsFlyerApi.handleDeepLinkResult(api, (DeepLinkResult) payload);
    }
  }
}
