/*
 * Delivers a result Bundle under a request key, with the BaseFragment it concerns.
 */
package app.ui;

import app.paging.BaseFragment;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

public interface ResultReceiver {
    void receive(@NotNull BaseFragment fragment, @NotNull String requestKey, @NotNull Bundle result);
}
