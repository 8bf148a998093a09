package app.ui;

import androidx.fragment.app.Fragment;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import annotation.Nullable;

public interface ViewModelHost<T> {
    @NotNull
    String getRouteName();

    @NotNull
    Map<String, Object> getParams();

    /**
     * getData may return null; the route name and params are never null.
     */
    @Nullable
    T getData();

    void attachFragment(@NotNull Fragment fragment);
}
