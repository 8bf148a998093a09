/*
 * Builds a non-null ViewBinding from a given View.
 */
package app.ui;

import androidx.viewbinding.ViewBinding;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public interface ViewBinder {
    @NotNull
    ViewBinding createBinding(@NotNull View view);
}
