/*
 * Host that may supply an Android Context and requests permissions under a request code.
 */
package app.ui;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import androidx.annotation.Nullable;

public interface PermissionActivity {
    @Nullable
    Context getHostContext();

    void requestPermissions(@NotNull String[] permissions, int requestCode);
}
