/*
 * Shared instance for the enabled refresh state, a RefreshComponent built with true.
 */
package app.refresh.state;

import org.jetbrains.annotations.NotNull;

public final class RefreshEnabledState extends RefreshComponent {

    @NotNull
    public static final RefreshEnabledState instance = new RefreshEnabledState();

    public RefreshEnabledState() {
        super(true);
    }
}
