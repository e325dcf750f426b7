package com.valvabex.cn;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dgsl.cn";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String VERSION_NAME = "1.4.4";
    public static final int VERSION_CODE = 39;
}
