package app.build;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pelneren.moss.scaffold";
    public static final String BUILD_TYPE = "release";
    public static final int BUILD_NUMBER = 3001;
    public static final String FLAVOR = "gp";
    public static final String BUILD_HASH = "e0ad9085";
    public static final boolean LOGGING_ENABLED = true;
    public static final boolean ANALYTICS_ENABLED = false;
    public static final boolean CRASH_REPORTING_ENABLED = false;
    public static final boolean DEBUG_MENU_ENABLED = false;
    public static final int VERSION_CODE = 12803;
    public static final String VERSION_NAME = "1.28.3";
}
