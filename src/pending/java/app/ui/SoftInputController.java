package app.ui;

import org.jetbrains.annotations.NotNull;

import annotation.Nullable;

public interface SoftInputController {
    final class DefaultImpls {
        /**
         * Bit 1 of i sets delay to 0. A non-null obj throws UnsupportedOperationException before
         * any default is applied.
         */
        public static void disableActivitySoftInputMode(SoftInputController controller, androidx.fragment.app.FragmentActivity activity, long delay, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: disableActivitySoftInputMode");
            }
            if ((i & 1) != 0) {
                delay = 0L;
            }
            controller.disableActivitySoftInputMode(activity, delay);
        }
    }

    /**
     * tag may be null.
     */
    boolean popBackStackTo(@NotNull androidx.fragment.app.FragmentManager manager, @Nullable String tag);

    void disableActivitySoftInputMode(@NotNull androidx.fragment.app.FragmentActivity activity, long delay);
}
