/*
 * Job completion handler that cancels a Future when the job it is attached to ends with a cause. A
 * job that finishes normally, or a future that is already done, is left alone.
 */
package app.coroutine.bridge;

import kotlinx.coroutines.JobNode;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

public final class FutureCancellationHandle extends JobNode {

    @NotNull
    public final Future<?> future;

    public FutureCancellationHandle(@NotNull Future<?> future) {
        this.future = future;
    }

    @Override
    public boolean getOnCancelling() {
        // Returning false means the handler runs when the job has fully completed, not when it
        // starts cancelling.
        return false;
    }

    // Cancels the future only when the job ended with a cause.
    @Override
    public void invoke(@Nullable Throwable cause) {
        if (cause != null && !future.isDone()) {
            // Passing false lets a task that is already running finish instead of being
            // interrupted.
            future.cancel(false);
        }
    }
}
