package app.ui;

import org.jetbrains.annotations.NotNull;

public interface ViewListener {
    /**
     * The bodies are empty, so implementers that delegate here ignore both events.
     */
    final class DefaultImpls {
        public static void onBackPressed(@NotNull ViewListener viewListener) {
        }

        public static void onVisibilityChanged(@NotNull ViewListener viewListener, int value) {
        }
    }
    void onVisibilityChanged(int value);

    void onBackPressed();
}
