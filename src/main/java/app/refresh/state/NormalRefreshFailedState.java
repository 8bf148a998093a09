/*
 * Shared instance for the NormalRefreshFailed state, a LabelItem constructed with that label
 * string.
 */
package app.refresh.state;

import org.jetbrains.annotations.NotNull;

public final class NormalRefreshFailedState extends LabelItem  {

    @NotNull
    public static final NormalRefreshFailedState instance = new NormalRefreshFailedState();

    public NormalRefreshFailedState() {
        super("NormalRefreshFailed");
    }
}
