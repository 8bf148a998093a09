package app.ui;

import app.paging.ErrorState;
import app.paging.LoadFragment;
import app.paging.LoadingState;
import app.paging.UiState;
import ui.dialog.LoadDialogFragment;

import androidx.fragment.app.Fragment;

import com.pelneren.moss.common.util.R;
import com.pelneren.moss.common.util.ResourceUtils;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import annotation.Nullable;

public interface DialogController {
    /**
     * Each helper here fills defaults from mask bits and forwards to the controller. A non-null
     * obj is rejected with UnsupportedOperationException first.
     */
    final class DefaultImpls {
        public static void showLoadingDialog(DialogController controller, Fragment fragment, LoadingState config, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showLoadingDialog");
            }
            // Bit 1 replaces config with a new LoadingState built on every call.
            controller.showLoadingDialog(fragment, (mask & 1) != 0 ? new LoadingState(null, false, false, null, 15, null) : config);
        }

        public static void showErrorDialog(DialogController controller, Fragment fragment, ErrorState error, Function0 callback, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showErrorDialog");
            }
            // Bit 1 passes a null state, which showErrorDialog accepts. Bit 2 substitutes
            // emptyAction as the callback.
            controller.showErrorDialog(fragment, (mask & 1) != 0 ? null : error, (mask & 2) != 0 ? (() -> emptyAction()) : callback);
        }

        // Default error dialog callback that does nothing
        public static Unit emptyAction() {
            return Unit.INSTANCE;
        }

        /**
         * Bit 1 uses the loading string fetched through ResourceUtils on each call, and bit 2 sets
         * visible to false. callback and continuation never get defaults, and the controller's
         * result is returned unchanged.
         */
        public static Object blockLoading(DialogController controller, Fragment fragment, String message, boolean visible, Function1 callback, Continuation continuation, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: blockLoading");
            }
            return controller.blockLoading(fragment, (mask & 1) != 0 ? ResourceUtils.getString(R.string.loading) : message,
                    (mask & 2) != 0 ? false : visible, callback, continuation);
        }

        /**
         * Uses the same defaults as blockLoading; keep the two in step when changing either one.
         */
        public static Object blockLoadingResult(DialogController controller, Fragment fragment, String message, boolean visible, Function1 callback, Continuation continuation, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: blockLoadingResult");
            }
            return controller.blockLoadingResult(fragment, (mask & 1) != 0 ? ResourceUtils.getString(R.string.loading) : message,
                    (mask & 2) != 0 ? false : visible, callback, continuation);
        }
    }

    void showLoadingDialog(@NotNull Fragment fragment, @NotNull LoadingState config);

    void hideLoading(@NotNull Fragment fragment);

    @Nullable
    Object blockLoading(@NotNull Fragment fragment, @NotNull String message, boolean visible, @NotNull Function1<? super Continuation<? super Unit>, ? extends Object> callback, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object awaitLoading(@NotNull Fragment fragment, @NotNull String message, @NotNull Continuation<? super Unit> continuation);

    void bindLoading(@NotNull Fragment fragment);

    void showErrorDialog(@NotNull Fragment fragment, @Nullable ErrorState state, @NotNull Function0<Unit> newValue);

    /**
     * Generic form of blockLoading: the callback yields a T instead of Unit.
     */
    @Nullable
    <T> Object blockLoadingResult(@NotNull Fragment fragment, @NotNull String message, boolean visible, @NotNull Function1<? super Continuation<? super T>, ? extends Object> callback, @NotNull Continuation<? super T> continuation);

    void applyConfigToScope(@NotNull LoadFragment f, @NotNull UiState.Companion config);

    void applyConfig(@NotNull LoadDialogFragment f, @NotNull UiState.Companion config);
}
