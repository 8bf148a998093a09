package app.coroutine.bridge;

import jobs.JobHandler;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

import nullness.Nullable;

/**
 * Links a job to a Future so the Future is cancelled when the job fails.
 */
public final class FutureCancellationHandle extends JobHandler {

    @NotNull
    public final Future<?> future;

    public FutureCancellationHandle(@NotNull Future<?> future) {
        this.future = future;
    }

    @Override
    public boolean isOnCancelling() {
        return false;
    }

    // Cancels the future only when the job ended with a cause.
    @Override
    public void invoke(@Nullable Throwable cause) {
        if (cause != null && !future.isDone()) {
            // Passing false leaves an already running task uninterrupted.
            future.cancel(false);
        }
    }
}
