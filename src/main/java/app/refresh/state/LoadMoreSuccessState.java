/*
 * Shared instance for the LoadMoreSuccess state, a LabeledItem constructed with that label string.
 */
package app.refresh.state;

import org.jetbrains.annotations.NotNull;

public final class LoadMoreSuccessState extends LabeledItem {

    @NotNull
    public static final LoadMoreSuccessState instance = new LoadMoreSuccessState();

    public LoadMoreSuccessState() {
        super("LoadMoreSuccess");
    }
}
