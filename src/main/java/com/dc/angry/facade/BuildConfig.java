package com.dc.angry.facade;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dc.angry.facade";
  @Deprecated
  public static final String APPLICATION_ID = "com.dc.angry.facade";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  // Fields from build type: release
  public static final String module = "facade";
  public static final String sdkVersion = "2.0-0803-fix3";
}
