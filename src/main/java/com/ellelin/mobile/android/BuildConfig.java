package com.ellelin.mobile.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ellelin.mobile.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  // Fields from build type: release
  public static final String buildName = "zombiecastaways-3.23-2019-08-09-72338.android.fat.release-default";
  public static final boolean allowReadLogs = false;
  public static final boolean logging = false;
  public static final boolean profiling = false;
  // The system properties game.server.secure and game.server.url point a run at another server.
  public static final boolean secureConnection = Boolean.parseBoolean(System.getProperty("game.server.secure", "true"));
  public static final long long_operation_threshold = 0L;
  public static final String serverUrl = System.getProperty("game.server.url", "https://api.example/service");
}
