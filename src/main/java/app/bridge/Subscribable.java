/*
 * Registers a callback for values of type T and returns a Subscribable, so calls can chain.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface Subscribable<T> {
    @NotNull
    Subscribable<T> subscribe(@NotNull Function1<? super T, Unit> callback);
}
