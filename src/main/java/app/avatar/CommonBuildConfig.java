/*
 * Compile-time build constants for this module. It is a release build with debug, test and staging
 * off and logging on, and it carries fixed version, build number and hash values.
 */
package app.avatar;

public final class CommonBuildConfig {
  public static final boolean IS_DEBUG = false;

  public static final String PACKAGE_NAME = "com.example.app.common.bean";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 3001;

  public static final String BUILD_HASH = "e0ad9085";

  public static final boolean IS_LOGGABLE = true;

  public static final boolean IS_TEST = false;

  public static final boolean IS_STAGING = false;

  public static final int BUILD_NUMBER = 12803;

  public static final String VERSION_NAME = "1.28.3";
}
