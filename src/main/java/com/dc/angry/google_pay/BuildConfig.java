package com.dc.angry.google_pay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String sdkVersion = "2.0-0803-fix3";
  public static final String module = "plugin_p_google";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.dc.angry.google_pay";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.dc.angry.google_pay";
}
