/*
 * Shared instance for the FirstRefreshSuccess state, a TitleItem constructed with that title
 * string.
 */
package app.refresh.state;

import org.jetbrains.annotations.NotNull;

public final class FirstRefreshSuccessState extends TitleItem {

    @NotNull
    public static final FirstRefreshSuccessState instance = new FirstRefreshSuccessState();

    public FirstRefreshSuccessState() {
        super("FirstRefreshSuccess");
    }
}
