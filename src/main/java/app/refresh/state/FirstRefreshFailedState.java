/*
 * Shared instance for the FirstRefreshFailed state, a LabelItem constructed with that label
 * string.
 */
package app.refresh.state;

import org.jetbrains.annotations.NotNull;

public final class FirstRefreshFailedState extends LabelItem {

    @NotNull
    public static final FirstRefreshFailedState instance = new FirstRefreshFailedState();

    public FirstRefreshFailedState() {
        super("FirstRefreshFailed");
    }
}
