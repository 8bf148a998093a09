/*
 * Gives callers a non-null event-params model even when they hold none.
 */
package share2;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

public final class ShareDefaults {
  @NotNull
  public static final MutableShareEventParamsModel orDefault(@Nullable MutableShareEventParamsModel $this$orDefault) {
    // A null receiver yields a new empty model on every call, never a shared one.
    return $this$orDefault == null ? new MutableShareEventParamsModel() : $this$orDefault;
  }
}
