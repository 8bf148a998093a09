package app.ui;

import androidx.fragment.app.Fragment;

import org.jetbrains.annotations.NotNull;

/**
 * Timing comes back as long values from getElapsed and getTimestamp.
 */
public interface FragmentHost {
    void setFragmentHidden(@NotNull Fragment fragment, boolean hidden);
    long getElapsed();
    long getTimestamp();
    void bindFragment(@NotNull Fragment fragment);
    void setDelay(long delay);
    void setFragmentDelay(@NotNull Fragment fragment, long delay);
    void onStop();
}
