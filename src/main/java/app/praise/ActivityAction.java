package app.praise;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

import service.ServiceBinding2;

/**
 * Registered through ServiceBinding2 as the ActivityShowHook implementation. show passes the
 * activity and the callback to the interface's DefaultImpls, so no behaviour of its own is added.
 */
@ServiceBinding2(ActivityShowHook.class)
public final class ActivityAction implements ActivityShowHook {
    // Uses the interface's default behaviour.
    @Override
    public void show(@NotNull Activity activity, @NotNull Function0<Unit> function) {
        ActivityShowHook.DefaultImpls.show(this, activity, function);
    }
}
