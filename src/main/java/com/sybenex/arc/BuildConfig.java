package com.sybenex.arc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.sybenex.arc";
  public static final String BUILD_TYPE = "unreal";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.2";
  public static final String LIBRARY_PACKAGE_NAME = "com.sybenex.arc";
}
