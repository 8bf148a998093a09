/*
 * Shared instance for the LoadBefore state, a LoadParams constructed with that label string.
 */
package app.refresh.state;

import org.jetbrains.annotations.NotNull;

public final class LoadBeforeState extends LoadParams {

    @NotNull
    public static final LoadBeforeState instance = new LoadBeforeState();

    public LoadBeforeState() {
        super("LoadBefore");
    }
}
