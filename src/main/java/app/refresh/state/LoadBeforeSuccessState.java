/*
 * Shared instance for the LoadBeforeSuccess state, a LabeledItem constructed with that label
 * string.
 */
package app.refresh.state;

import org.jetbrains.annotations.NotNull;

public final class LoadBeforeSuccessState extends LabeledItem {

    @NotNull
    public static final LoadBeforeSuccessState instance = new LoadBeforeSuccessState();

    public LoadBeforeSuccessState() {
        super("LoadBeforeSuccess");
    }
}
