/*
 * Shared instance for the LoadMoreFailed state, a LabeledItem constructed with that label string.
 */
package app.refresh.state;

import org.jetbrains.annotations.NotNull;

public final class LoadMoreFailedState extends LabeledItem  {

    @NotNull
    public static final LoadMoreFailedState instance = new LoadMoreFailedState();

    public LoadMoreFailedState() {
        super("LoadMoreFailed");
    }
}
