/*
 * Receives permission names together with an int array of grant results.
 */
package app.ui;

import org.jetbrains.annotations.NotNull;

public interface PermissionResultListener {
    void onResult(@NotNull String[] permissions, @NotNull int[] grantResults);
}
