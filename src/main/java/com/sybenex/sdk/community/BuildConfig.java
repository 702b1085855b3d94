package com.sybenex.sdk.community;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.sybenex.sdk.community";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.sybenex.sdk.community";
  public static final String BUILD_TYPE = "unreal";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.3.20";
  // Field from default config.
  public static final String BUILD_NUMBER = "0";
  public static final String SDK_VERSION_NAME = "1.3.20.0";
  public static final long BUILD_TIME = 1627264092364L;
  // Fields from build type: unreal
  public static final boolean DEBUG = false;
}
