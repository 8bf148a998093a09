package app.ui;

import binding.ViewBinding;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public interface ViewBinder {
    /**
     * Must return a non-null ViewBinding for the given view.
     */
    @NotNull
    ViewBinding bind(@NotNull View view);
}
