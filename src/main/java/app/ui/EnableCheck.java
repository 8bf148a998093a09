package app.ui;

import org.jetbrains.annotations.NotNull;

public interface EnableCheck {
    final class DefaultImpls {
        /**
         * By default nothing is intercepted.
         */
        public static boolean shouldIntercept(@NotNull EnableCheck enabler) {
            return false;
        }
    }
    boolean shouldIntercept();
}
