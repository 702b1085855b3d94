package com.sybenex.sdk.community.ges;

public final class BuildConfig
{
    @Deprecated
    public static final String APPLICATION_ID = "com.sybenex.sdk.community.ges";
	public static final String FLAVOR = "";
    public static final String BUILD_TYPE = "unreal";
    public static final String LIBRARY_PACKAGE_NAME = "com.sybenex.sdk.community.ges";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final long BUILD_TIME = 1627264092410L;
    public static final String BUILD_NUMBER = "0";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.3.20";
	public static final String SDK_VERSION_NAME = "1.3.20.0";
}
