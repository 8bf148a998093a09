package app.ui;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import annotation.Nullable;

public interface LoginFlow {
    final class DefaultImpls {
        /**
         * Bit 1 makes config null and bit 2 makes param null; callback is always passed through. A
         * non-null obj throws UnsupportedOperationException.
         */
        public static void doAfterLogin(LoginFlow flow, LoginConfig config, String param, Function1 callback, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: doAfterLogin");
            }
            LoginConfig loginConfig2 = ((i & 1) != 0) ? null : config;

            if ((i & 2) != 0) {
                param = null;
            }

            flow.doAfterLogin(loginConfig2, param, callback);
        }
    }
    void doAfterLogin(@Nullable LoginConfig config, @Nullable String param, @NotNull Function1<? super Boolean, Unit> callback);

    @NotNull
    Context getContext();
}
