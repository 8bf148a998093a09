/*
 * Registers timeout clauses on a select builder by wrapping the timeout in a TimeMarkClause and
 * adding that clause through onClauseSimple.
 */
package select;

import coroutines.Delays;
import kotlinx.coroutines.ExperimentalCoroutinesApi;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class SelectTimeouts {
    @ExperimentalCoroutinesApi
    public static final <R> void onTimeout(@NotNull SelectBuilder<? super R> onTimeout, long timeMillis, @NotNull Function1<? super Continuation<? super R>, ? extends Object> block) {
        // Converts the millisecond value with Delays.toDelayTime before building the clause, so
        // both entry points end in selectTimeoutMark.
        selectTimeoutMark(onTimeout, Delays.toDelayTime(timeMillis), block);
    }

    @ExperimentalCoroutinesApi
    public static final <R> void selectTimeoutMark(@NotNull SelectBuilder<? super R> selectTimeoutMark, long timeout, @NotNull Function1<? super Continuation<? super R>, ? extends Object> block) {
        selectTimeoutMark.onClauseSimple(new TimeMarkClause(timeout).getClause(), block);
    }
}
