/*
 * Static front for email composition: init creates one AndroidEmailSdk, and every other method
 * forwards its arguments to that provider unchanged. init must run first, because provider stays
 * null until it does.
 */
package com.ellelin.mobile.api.email;

public final class AndroidEmailApi {
  private static AndroidEmailSdk provider;
  private static AndroidEmailApi instance;

  public static void init() {
    // Later init calls do nothing, so the first provider is kept.
    if (instance == null) {
      instance = new AndroidEmailApi();
      provider = new AndroidEmailSdk();
    }
  }

  public static void addAttachment(final String path, final byte[] bytes) {
    provider.addAttachment(path, bytes);
  }

  public static boolean canSendEmail(final String[] emails) {
    return provider.canSendEmail(emails);
  }

  public static void clean() {
    provider.clean();
  }

  public static void compose(final ComposeListener listener) {
    provider.compose(listener);
  }

  public static void setMessage(String message) {
    provider.setMessage(message);
  }

  public static void setRecipients(String[] recipients) {
    provider.setRecipients(recipients);
  }

  public static void setSubject(String subject) {
    provider.setSubject(subject);
  }
}
