package com.dc.angry.widget;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.dc.angry.widget";
  public static final String LIBRARY_PACKAGE_NAME = "com.dc.angry.widget";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  // Field from default config.
  public static final String module = "tools";
  public static final String sdkVersion = "2.0-0803-fix3";
}
