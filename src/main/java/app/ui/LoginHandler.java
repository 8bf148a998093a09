/*
 * Handles an EventModel and reports a Boolean outcome through a callback; also exposes a non-null
 * Android Context.
 */
package app.ui;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import event.EventModel;

public interface LoginHandler {
    void handle(@NotNull EventModel model, @NotNull Function1<? super Boolean, Unit> callback);

    @NotNull
    Context getContext();
}
