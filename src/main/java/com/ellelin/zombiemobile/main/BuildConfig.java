package com.ellelin.zombiemobile.main;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pribeto.zombiesettlersv2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleFat";
  public static final int VERSION_CODE = 692;
  public static final String VERSION_NAME = "3.23";
  public static final String versionName = VERSION_NAME;
  // Fields from product flavor: google
  public static final String FLAVOR_market = "google";
  // Fields from product flavor: fat
  public static final String FLAVOR_abi = "fat";
}
