package com.pribeto.zombiesettlersv2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pribeto.zombiesettlersv2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "abi";
  public static final int VERSION_CODE = 538;
  public static final String VERSION_NAME = "3.4.1";
  public static final boolean allowReadLogs = false;
  public static final String buildName = "zombiecastaways-3.4.1-2018-12-13-67641.android.fat.release-default";
  public static final String crashReportEmail = "crash-reports@mail.example";
  public static final String facebookAppId = "YOUR_FACEBOOK_APP_ID";
  public static final String googlePlayAppId = "YOUR_GOOGLE_PLAY_APP_ID";
  public static final long long_operation_threshold = 3L;
  public static final boolean logging = false;
  public static final boolean profiling = false;
  public static final String projectName = "zombiecastaways";
  public static final boolean secureConnection = true;
  public static final String serverUrl = "https://game-server.example/zombiemobile-adventures";
  public static final boolean toastGc = false;
  public static final boolean toastIoRead = false;
  public static final boolean toastIoWrite = false;
  public static final boolean toastLongOperation = false;
  public static final String versionName = "3.4.1";
}
