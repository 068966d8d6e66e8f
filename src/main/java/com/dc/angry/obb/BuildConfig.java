package com.dc.angry.obb;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.dc.angry.obb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String sdkVersion = "2.0-0803-fix3";
  public static final String module = "plugin_extra_obb";
  public static final String LIBRARY_PACKAGE_NAME = "com.dc.angry.obb";
}
