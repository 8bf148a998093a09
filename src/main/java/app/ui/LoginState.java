package app.ui;

import androidx.lifecycle.LiveData;

import org.jetbrains.annotations.NotNull;

public interface LoginState {
    /**
     * The result is exposed as LiveData, so observers receive later updates.
     */
    @NotNull
    LiveData<Boolean> getLoginResult();
}
