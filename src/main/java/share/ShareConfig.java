/*
 * Holds compile-time constants for the share module: package name, release build type with debug
 * off, numeric identifiers, a commit identifier, three feature flags and the version name. Java
 * inlines such constants into callers, so changing one requires rebuilding those callers.
 */
package share;

public final class ShareConfig {
    public static final String PACKAGE_NAME = "com.example.app.business.share.impl";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int SHARE_ID = 3001;
    public static final String COMMIT_ID = "e0ad9085";
    public static final boolean FEATURE_ENABLED = true;
    public static final boolean FEATURE_BETA = false;
    public static final boolean FEATURE_LEGACY = false;
    public static final int BUILD_NUMBER = 12803;
    public static final String VERSION_NAME = "1.28.3";
}
