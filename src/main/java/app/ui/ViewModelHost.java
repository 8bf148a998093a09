package app.ui;

import androidx.fragment.app.Fragment;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

public interface ViewModelHost<T> {
    @NotNull
    String pageName();

    @NotNull
    Map<String, Object> eventParams();

    /**
     * eventModel may return null; the page name and params are never null.
     */
    @Nullable
    T eventModel();

    void attachFragment(@NotNull Fragment fragment);
}
