/*
 * Shared instance for the LoadBeforeFailed state, a LabeledItem constructed with that label
 * string.
 */
package app.refresh.state;

import org.jetbrains.annotations.NotNull;

public final class LoadBeforeFailedState extends LabeledItem {

    @NotNull
    public static final LoadBeforeFailedState instance = new LoadBeforeFailedState();

    public LoadBeforeFailedState() {
        super("LoadBeforeFailed");
    }
}
