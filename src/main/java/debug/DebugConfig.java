package debug;

import android.content.Context;
import android.os.Build;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

/**
 * The debug settings of the build: whether debugging, logging, mocks and beta features are on, and
 * which server environment it talks to. Defaults gives the values of this build (DebugBuildConfig).
 */
public interface DebugConfig {
    @NotNull
    Pair<Boolean, String> getDebugStatus();

    boolean isDebugEnabled();

    boolean isLogEnabled();

    boolean isMockEnabled();

    boolean isBetaEnabled();

    boolean isDevMode();

    /** The chosen server environment; -1 when none is chosen, so the build's own is used. */
    int getEnvType();

    int getServerIndex();

    void openDebugPage(@NotNull Context context);

    @NotNull
    DebugOptions getDebugOptions();

    @NotNull
    StringProvider getStringProvider();

    @NotNull
    String getDeviceInfo();

    boolean isTestEnv();

    final class Defaults {
        @NotNull
        public static Pair<Boolean, String> getDebugStatus(@NotNull DebugConfig config) {
            return new Pair<>(DebugBuildConfig.isDebug, DebugBuildConfig.buildType);
        }

        public static boolean isDebugEnabled(@NotNull DebugConfig config) {
            return DebugBuildConfig.isDebug;
        }

        public static boolean isLogEnabled(@NotNull DebugConfig config) {
            return DebugBuildConfig.logEnabled;
        }

        public static boolean isMockEnabled(@NotNull DebugConfig config) {
            return DebugBuildConfig.mockEnabled;
        }

        public static boolean isBetaEnabled(@NotNull DebugConfig config) {
            return DebugBuildConfig.betaEnabled;
        }

        public static boolean isDevMode(@NotNull DebugConfig config) {
            return DebugBuildConfig.isDebug;
        }

        public static int getEnvType(@NotNull DebugConfig config) {
            return -1;
        }

        public static int getServerIndex(@NotNull DebugConfig config) {
            return 0;
        }

        /** While debugging is on, the debug dialog (a release build has no debug page). */
        public static void openDebugPage(@NotNull DebugConfig config, @NotNull Context context) {
            if (config.isDebugEnabled()) {
                app.debug.MMDebugDialog.Companion.create(context, null, java.util.Collections.emptyList()).show();
            }
        }

        @NotNull
        public static DebugOptions getDebugOptions(@NotNull DebugConfig config) {
            return new DebugOptions();
        }

        @NotNull
        public static StringProvider getStringProvider(@NotNull DebugConfig config) {
            return new StringProvider.StringProviderImpl();
        }

        @NotNull
        public static String getDeviceInfo(@NotNull DebugConfig config) {
            return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")";
        }

        public static boolean isTestEnv(@NotNull DebugConfig config) {
            return false;
        }
    }
}
