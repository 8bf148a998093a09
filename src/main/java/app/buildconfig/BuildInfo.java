/*
 * Build-time constants for a release build: application id, version code and name, build number
 * and commit hash, plus flags that switch debug tools on and leak checking, strict mode and debug
 * off.
 */
package app.buildconfig;

public final class BuildInfo {
    public static final boolean DEBUG = false;

    public static final String APP_ID = "com.pelneren.moss.business.setting.impl.oversea";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 3001;
    public static final String VERSION_NAME = "1.28.3";
    public static final String COMMIT_HASH = "e0ad9085";
    public static final boolean SHOW_DEBUG_TOOLS = true;
    public static final boolean ENABLE_LEAK_CHECK = false;
    public static final boolean ENABLE_STRICT_MODE = false;
    public static final int BUILD_NUMBER = 12803;
}
