package app.ui;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface FragmentTracker {
    /**
     * Returns FragmentResultListener entries, not Fragment objects, in a non-null list.
     */
    @NotNull
    List<FragmentResultListener> getChildFragments();
    void attachChild(@NotNull Fragment fragment);
}
