/*
 * Fixes build flags and version data as compile-time constants; javac inlines them into reading
 * classes, so code behind if checks on the false flags is left out, and any change needs those
 * classes recompiled.
 */
package app.config2;

public final class AppBuildConfig {

    public static final boolean IS_DEBUG = false;

    public static final boolean IS_LOGGING_ENABLED = true;

    public static final boolean IS_MOCK_ENABLED = false;

    public static final boolean IS_STRICT_MODE = false;

    public static final String BUILD_ID = "e0ad9085";

    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 3001;

    public static final String VERSION_NAME = "1.28.3";

    public static final int VERSION_NUMBER = 12803;

    public static final String PACKAGE_NAME = "com.pelneren.moss.business.router.impl.oversea";

}
