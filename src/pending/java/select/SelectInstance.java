package select;

import coroutines.DisposableHandle;
import coroutines.InternalApi;

import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

import nullness.Nullable;

/**
 * trySelect needs a non-null clause object but accepts a null result, as completeSelect does.
 */
@InternalApi
public interface SelectInstance<R> {
    void completeSelect(@Nullable Object result);

    void disposeOnSelect(@NotNull DisposableHandle handle);

    @NotNull
    CoroutineContext getContext();

    boolean trySelect(@NotNull Object clauseObject, @Nullable Object result);
}
