/*
 * Declares the callback pair through which billing initialization reports success, or failure with
 * a message and an error code.
 */
package com.ellelin.mobile.api.billing;

public interface InitializationListener {
  void onSuccess();

  void onFail(String message, BillingErrorCode code);
}
