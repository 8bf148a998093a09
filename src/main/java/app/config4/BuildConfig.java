package app.config4;

public final class BuildConfig {
    public static final String PACKAGE_NAME = "com.litao.slider.effect";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
