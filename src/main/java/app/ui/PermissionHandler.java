/*
 * Requests permissions through a PermissionActivity host, either one permission with an optional
 * Boolean callback plus a required no-argument function, or several permissions reported to a
 * PermissionResultListener. Request code, permissions and grant codes are passed back in through
 * onRequestPermissionsResult2, and checkSelfPermission returns an int status for one permission.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import androidx.annotation.Nullable;

public interface PermissionHandler {
    void requestPermission(@NotNull PermissionActivity context, @NotNull String permission, boolean required, @Nullable Function1<? super Boolean, Unit> callback, @NotNull  Function0<Unit> function0);

    void requestPermissions2(@NotNull PermissionActivity context, @NotNull String[] permissions, boolean required, @NotNull PermissionResultListener listener);

    void onRequestPermissionsResult2(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults, @NotNull Activity context);

    int checkSelfPermission(@NotNull Context context, @NotNull String permission);
}
