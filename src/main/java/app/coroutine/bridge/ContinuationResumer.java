/*
 * Resumes a suspended continuation from a (result, throwable) callback. A throwable resumes it
 * with a failure and anything else resumes it with the result. If cont is set to null before the
 * callback runs, the callback does nothing.
 */
package app.coroutine.bridge;

import kotlin.jvm.JvmField;

import java.util.concurrent.CompletionException;
import java.util.function.BiFunction;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

public final class ContinuationResumer<T> implements BiFunction {

    @JvmField
    @Nullable
    public volatile Continuation<? super T> cont;

    public ContinuationResumer(@Nullable Continuation<? super T> cont) {
        this.cont = cont;
    }

    public void resume(@Nullable T result, @Nullable Throwable throwable) {
        // Reads the volatile field once, so the null check and the resume use the same
        // continuation.
        Continuation<? super T> c = cont;
        if (c == null) {
            return;
        }

        if (throwable != null) {
            // Unwraps the cause of a CompletionException before resuming.
            Throwable realThrowable = null;
            // For example, a CompletionException wrapping an IOException resumes with the
            // IOException, while one with no cause is passed on unchanged.
            if (throwable instanceof CompletionException) {
                realThrowable = (CompletionException) throwable;
            }

            Throwable t = realThrowable;
            if (t != null) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throwable = cause;
                }
            }

            Result.Companion companion = Result.Companion;
            c.resumeWith(ResultKt.createFailure(throwable));
        } else {
            Result.Companion companion = Result.Companion;
            // Passing the bare value works because a successful kotlin.Result is represented by
            // the value itself.
            c.resumeWith(result);
        }
    }

    @Override
    public Object apply(Object p1, Object p2) {
        resume((T) p1, (Throwable) p2);
        return Unit.INSTANCE;
    }
}
