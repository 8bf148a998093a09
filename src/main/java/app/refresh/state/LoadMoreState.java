/*
 * Shared instance for the LoadMore state, a LoadParams with that label string.
 */
package app.refresh.state;

import org.jetbrains.annotations.NotNull;

public final class LoadMoreState extends LoadParams {

    @NotNull
    public static final LoadMoreState instance = new LoadMoreState();

    public LoadMoreState() {
        super("LoadMore");
    }
}
