package app.ui;

import org.jetbrains.annotations.NotNull;

public interface TimerListener {
    /**
     * Both defaults do nothing, so implementers may ignore either callback.
     */
    final class DefaultImpls {
        public static void onDelay(@NotNull TimerListener listener, long delay) {
        }

        public static void onTick(@NotNull TimerListener listener) {
        }
    }

    void onTick();

    void onDelay(long remaining);
}
