package com.Garlevio.ischool;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.Garlevio.ischool";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "defaultConfig";
    public static final int VERSION_CODE = 26;
    public static final String VERSION_NAME = "3.3.0";
}
