/*
 * Type that wraps another type and exposes it as the non-null delegate.
 */
package descriptor;

import org.jetbrains.annotations.NotNull;

public interface TypeWrapper extends Type {
    @NotNull
    Type getDelegate();
}
