package app.ui;

import app.paging.BaseFragment;

import org.jetbrains.annotations.NotNull;

public interface LifecycleObserver {
    /**
     * onStart and onPause2 default to doing nothing; registerObservers has no default.
     */
    final class DefaultImpls {
        public static void onStart(@NotNull LifecycleObserver observer) {
        }

        public static void onPause2(@NotNull LifecycleObserver observer) {
        }
    }

    void onStart();

    void onPause2();

    void registerObservers(@NotNull BaseFragment fragment);
}
