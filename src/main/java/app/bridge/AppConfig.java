/*
 * Compile-time bridge constants: a debug switch, application id and variant name.
 */
package app.bridge;

public final class AppConfig {
    public static final boolean DEBUG = false;

    public static final String APP_ID = "com.mm.uniapp.base";
    public static final String VARIANT = "release";
}
