/*
 * Stream source kinds; resolve needs an exact, case-sensitive constant name.
 */
package com.ellelin.mobile.api.video;

public enum Source {
  SIMPLE, DASH, HLS;

  public static Source resolve(String s) {
    return valueOf(s);
  }
}
