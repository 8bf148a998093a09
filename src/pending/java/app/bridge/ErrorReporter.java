package app.bridge;

import java.util.Map;

import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

import annotation.Nullable;

public interface ErrorReporter {
    final class ErrorReporterDefaults {
        /**
         * Fills defaults from mask bits: bit 2 makes map null, then the call is forwarded. Any
         * other bit is ignored. A non-null instance is refused with UnsupportedOperationException.
         */
        public static void captureException(ErrorReporter erBridge, Throwable throwable, Map map, int mask, Object instance) {
            if (instance != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: captureException");
            }
            if ((mask & 2) != 0) {
                map = null; // Default values
            }
            erBridge.captureException(throwable, map);
        }

        /**
         * Bit 2 supplies an empty map rather than null, because params is NotNull. Bit 4 sets flag
         * to false.
         */
        public static void sendEvent(ErrorReporter erBridge, String s, Map map, boolean flag, int mask, Object instance) {
            if (instance != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendEvent");
            }
            if ((mask & 2) != 0) {
                map = MapsKt.emptyMap(); // Default values
            }
            if ((mask & 4) != 0) {
                flag = false; // Default values
            }
            erBridge.sendEvent(s, map, flag);
        }
    }

    void sendEvent(@NotNull String event, @NotNull Map<String, ?> params, boolean sensitive);
    void captureException(@NotNull Throwable throwable, @Nullable Map<String, ?> message);
}
