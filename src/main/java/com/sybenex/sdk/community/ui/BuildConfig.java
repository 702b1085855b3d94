package com.sybenex.sdk.community.ui;

public final class BuildConfig {
  public static final String BUILD_NUMBER = "0";
  public static final long BUILD_TIME = 1627264092545L;
  public static final String BUILD_TYPE = "unreal";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.sybenex.sdk.community.ui";
  public static final String MIN_BOARD_VERSION = "1.3.4";
  public static final String MIN_MOP_VERSION = "2.0.0";
  public static final String SDK_VERSION_NAME = "1.3.20.0";
  public static final String VERSION_NAME = "1.3.20";

  @Deprecated
  public static final String APPLICATION_ID = "com.sybenex.sdk.community.ui";
  public static final int VERSION_CODE = 1;
}
