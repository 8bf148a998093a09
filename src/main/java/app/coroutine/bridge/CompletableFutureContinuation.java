/*
 * Runs a coroutine whose outcome is copied into a CompletableFuture: a normal finish completes the
 * future with the value, and a cancellation or failure completes it with the cause. Used the other
 * way, as a (value, throwable) callback on the future, it cancels the coroutine once the future
 * has finished.
 */
package app.coroutine.bridge;

import kotlinx.coroutines.AbstractCoroutine;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

public final class CompletableFutureContinuation<T> extends AbstractCoroutine<T> implements BiFunction {

    @NotNull
    public final CompletableFuture<T> future;

    public CompletableFutureContinuation(@NotNull CoroutineContext parentContext, @NotNull CompletableFuture<T> future) {
        // The coroutine starts active and is linked to the job in parentContext.
        super(parentContext, true, true);
        this.future = future;
    }

    @Override
    public void onCancelled(@NotNull Throwable cause, boolean handled) {
        // AbstractCoroutine calls this for failures as well as cancellations, so the future gets
        // the same cause the coroutine ended with.
        future.completeExceptionally(cause);
    }

    @Override
    public void onCompleted(T value) {
        future.complete(value);
    }

    // Cancels this coroutine once the future has finished, whatever its outcome.
    public void complete(@Nullable T t, @Nullable Throwable throwable) {
        cancel(null);
    }

    @Override
    public Object apply(Object p1, Object p2) {
        complete((T) p1, (Throwable) p2);
        return Unit.INSTANCE;
    }
}
