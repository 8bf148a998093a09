/*
 * Callbacks a select clause uses: try to win the select with a result, complete it, register
 * handles disposed once selected, and read the coroutine context.
 */
package select;

import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.InternalCoroutinesApi;

import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

@InternalCoroutinesApi
public interface SelectInstance<R> {
    void completeSelect(@Nullable Object result);

    void disposeOnSelect(@NotNull DisposableHandle handle);

    @NotNull
    CoroutineContext getContext();

    boolean trySelect(@NotNull Object clauseObject, @Nullable Object result);
}
