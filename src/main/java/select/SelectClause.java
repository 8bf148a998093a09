/*
 * Describes a select clause as a bundle of functions. One registers the clause with a select
 * instance, one processes its result, and an optional one supplies a cancellation handler,
 * alongside the object used as the select result.
 */
package select;

import kotlinx.coroutines.InternalCoroutinesApi;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

@InternalCoroutinesApi
public interface SelectClause {
    @Nullable
    kotlin.jvm.functions.Function3<SelectInstance<?>, Object, Object, kotlin.jvm.functions.Function3<Throwable, Object, CoroutineContext, Unit>> getOnCancellationFunction();

    @NotNull
    kotlin.jvm.functions.Function3<Object, Object, Object, Object> getProcessResultFunction();

    @NotNull
    kotlin.jvm.functions.Function3<Object, SelectInstance<?>, Object, Unit> getRegisterFunction();

    @NotNull
    Object getSelectResult();
}
