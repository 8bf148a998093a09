package select;

import coroutines.InternalApi;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

import nullness.Nullable;

/**
 * Only the cancellation function may be null; the register and process-result functions and the
 * select result are declared non-null.
 */
@InternalApi
public interface SelectClause {
    @Nullable
    functions.BindFunction<SelectInstance<?>, Object, Object, functions.BindFunction<Throwable, Object, CoroutineContext, Unit>> getOnCancellationFunction();

    @NotNull
    functions.BindFunction<Object, Object, Object, Object> getProcessResultFunction();

    @NotNull
    functions.BindFunction<Object, SelectInstance<?>, Object, Unit> getRegisterFunction();

    @NotNull
    Object getSelectResult();
}
