package app.ui;

import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.NotNull;

public interface Navigator {
    /**
     * DELAY_MILLIS and DEFAULT_DELAY are separate constants that are both 2000; changing one
     * leaves the other unchanged.
     */
    final class Companion {
        public static final Companion INSTANCE = new Companion();
        public static final long DELAY_MILLIS = 2000L;
    }

    Companion INSTANCE = Companion.INSTANCE;
    long DEFAULT_DELAY = 2000L;

    void navigate(@NotNull Fragment fragment);
}
