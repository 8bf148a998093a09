/*
 * Callbacks for entering and exiting, and for a child BaseFragment being attached.
 */
package app.ui;

import app.paging.BaseFragment;

import org.jetbrains.annotations.NotNull;

public interface StateListener {
    void onEnter();

    void onExit();

    void onChildAttached(@NotNull BaseFragment f);
}
