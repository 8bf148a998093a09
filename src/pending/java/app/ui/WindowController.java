package app.ui;

import app.paging.BaseFragment;

import org.jetbrains.annotations.NotNull;

/**
 * No default bodies, so every implementer supplies all three members.
 */
public interface WindowController {
    boolean isNavigating();

    void setBackPressEnabled(boolean enable);

    void bindBackPress(@NotNull BaseFragment f);
}
