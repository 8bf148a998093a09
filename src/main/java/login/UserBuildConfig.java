/*
 * Build constants for this module. As static final primitives and strings they are inlined
 * wherever they are read, so changing one means rebuilding the code that reads it.
 */
package login;

public final class UserBuildConfig {
    /**
     * False, consistent with the release build type.
     */
    public final static boolean isDebug = false;
    public final static String packageName = "com.example.app.business.user.api";
    public final static String buildType = "release";
    public final static int buildNumber = 3001;
    public final static String commitHash = "e0ad9085";
    public final static boolean logEnabled = true;
    public final static boolean mockEnabled = false;
    public final static boolean betaEnabled = false;
    public final static int versionCode = 12803;
    public final static String versionName = "1.28.3";
}
