/*
 * Declares the clause-registration calls of a select builder. Each variant pairs a clause kind
 * (mapped, simple or result-yielding) with a suspending block that receives the clause's value, or
 * nothing for simple clauses. The nested defaults holder routes parameterless mapped registration
 * to onClauseWithValue with a null parameter. It routes the deprecated timeout registration to
 * SelectTimeouts, which builds a time-mark clause and registers it through onClauseSimple.
 */
package select;

import kotlinx.coroutines.ExperimentalCoroutinesApi;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public interface SelectBuilder<R> {

    public static final class SelectBuilderDefaults {
        public static <R, P, Q> void registerClause(@NotNull SelectBuilder<? super R> $this, @NotNull SelectClauseMapped<? super P, ? extends Q> clause, @NotNull Function2<? super Q, ? super Continuation<? super R>, ? extends Object> block) {
            // Passes null as the parameter, so onClauseWithValue receives a null P for clauses
            // registered this way.
            $this.onClauseWithValue(clause, null, block);
        }

        @kotlin.Deprecated(level = kotlin.DeprecationLevel.ERROR, message = "Replaced with the same extension function", replaceWith = @kotlin.ReplaceWith(expression = "onTimeout", imports = {"kotlinx.coroutines.selects.onTimeout"}))
        @ExperimentalCoroutinesApi
        @kotlin.internal.LowPriorityInOverloadResolution
        public static <R> void registerTimeout(@NotNull SelectBuilder<? super R> selectBuilder, long timeout, @NotNull Function1<? super Continuation<? super R>, ? extends Object> block) {
            // Hands the timeout straight to the time-mark path. SelectTimeouts.onTimeout instead
            // converts milliseconds with Delays.toDelayTime first.
            SelectTimeouts.selectTimeoutMark(selectBuilder, timeout, block);
        }
    }

    <P, Q> void onClause(@NotNull SelectClauseMapped<? super P, ? extends Q> selectClauseMapped, @NotNull Function2<? super Q, ? super Continuation<? super R>, ? extends Object> block);

    /**
     * ERROR-level deprecation makes Kotlin callers fail to compile here and points them to the
     * onTimeout extension named in the annotation.
     */
    @kotlin.Deprecated(level = kotlin.DeprecationLevel.ERROR, message = "Replaced with the same extension function", replaceWith = @kotlin.ReplaceWith(expression = "onTimeout", imports = {"kotlinx.coroutines.selects.onTimeout"}))
    @ExperimentalCoroutinesApi
    @kotlin.internal.LowPriorityInOverloadResolution
    void onTimeout(long timeMillis, @NotNull Function1<? super Continuation<? super R>, ? extends Object> block);

    /**
     * The registration the timeout paths in this package use; its block takes only the
     * continuation, with no clause value.
     */
    void onClauseSimple(@NotNull SelectClauseSimple selectClauseSimple, @NotNull Function1<? super Continuation<? super R>, ? extends Object> block);

    <P, Q> void onClauseWithValue(@NotNull SelectClauseMapped<? super P, ? extends Q> selectClauseMapped, P param, @NotNull Function2<? super Q, ? super Continuation<? super R>, ? extends Object> block);

    <Q> void onClauseResult(@NotNull SelectClauseResult<? extends Q> selectClauseResult, @NotNull Function2<? super Q, ? super Continuation<? super R>, ? extends Object> block);
}
