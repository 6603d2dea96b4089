package com.obvavo.priralia;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.priralia.stillness.obvavo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "style3";
    public static final int VERSION_CODE = 10018;
    public static final String VERSION_NAME = "1.00.18";
}
