/*
 * Shared instance for the NormalRefreshSuccess state, a TitleItem constructed with that title
 * string.
 */
package app.refresh.state;

import org.jetbrains.annotations.NotNull;

public final class NormalRefreshSuccessState extends TitleItem {

    @NotNull
    public static final NormalRefreshSuccessState instance = new NormalRefreshSuccessState();

    public NormalRefreshSuccessState() {
        super("NormalRefreshSuccess");
    }
}
