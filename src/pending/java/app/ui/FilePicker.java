package app.ui;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import annotation.Nullable;

public interface FilePicker {
    final class DefaultImpls {
        /**
         * Applies defaults from bits in i: bit 2 sets multiple to true. A non-null obj throws
         * UnsupportedOperationException before any default is applied.
         */
        public static void registerChooseFileContext(FilePicker picker, Fragment fragment, List list, boolean multiple, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: registerChooseFileContext");
            }
            if ((i & 2) != 0) {
                multiple = true;
            }
            picker.registerChooseFileContext(fragment, list, multiple);
        }
    }

    void setOnFilesPicked(@NotNull Function1<? super List<? extends Uri>, Unit> listener);

    /**
     * mimeTypes may be null; DefaultImpls supplies true for multiple.
     */
    void registerChooseFileContext(@NotNull Fragment host, @Nullable List<String> mimeTypes, boolean multiple);
}
