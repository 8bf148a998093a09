/*
 * Shared instance for the disabled refresh state, a RefreshComponent built with false, the
 * opposite of RefreshEnabledState.
 */
package app.refresh.state;

import org.jetbrains.annotations.NotNull;

public final class RefreshDisabledState extends RefreshComponent {

    @NotNull
    public static final RefreshDisabledState instance = new RefreshDisabledState();

    public RefreshDisabledState() {
        super(false);
    }
}
