package com.sybenex.sdk.community.board;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "com.sybenex.sdk.community.board";
  public static final String BUILD_TYPE = "unreal";
  public static final long BUILD_TIME = 1627264092271L;
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.3.20";
  public static final String LIBRARY_PACKAGE_NAME = "com.sybenex.sdk.community.board";
  public static final String BUILD_NUMBER = "0";
  public static final String SDK_VERSION_NAME = "1.3.20.0";
}
