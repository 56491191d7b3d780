package com.brivalor.cdrviewer;

public final class BuildConfig {
  public static final String buildType = "release";
  public static final String applicationId = "com.brivalor.cdrviewer";
  public static final boolean isDebug = false;

  public static final int versionCode = 13;
  public static final String versionName = "1.2.7";
}
