package com.sybenex.sdk.community.record;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  /**
   * This is not an actual value as libraries are not allowed to have one.
   * Always check for {@link #LIBRARY_PACKAGE_NAME}
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.sybenex.sdk.community.record";
  public static final String BUILD_TYPE = "unreal";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.3.20";
  public static final String BUILD_NUMBER = "0";
  public static final long BUILD_TIME = 1627264092318L;
  public static final String SDK_VERSION_NAME = "1.3.20.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.sybenex.sdk.community.record";
}
