/*
 * Playback outcomes; resolve maps an ordinal, so constant order matters.
 */
package com.ellelin.mobile.api.video;

public enum VideoResult {
  ok, abort, error;

  public static VideoResult resolve(int o) {
    return values()[o];
  }
}
