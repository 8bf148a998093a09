/*
 * Shared instance for the Idle load state, a LabeledItem with that label.
 */
package app.refresh.state;

import org.jetbrains.annotations.NotNull;

public final class IdleLoadState extends LabeledItem  {

    @NotNull
    public static final IdleLoadState instance = new IdleLoadState();

    public IdleLoadState() {
        super("Idle");
    }
}
