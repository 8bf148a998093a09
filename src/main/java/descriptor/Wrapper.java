/*
 * Type that may carry a BindingKind, which can be null.
 */
package descriptor;

import kinds.BindingKind;

public interface Wrapper extends Type {

    @org.jetbrains.annotations.Nullable
    BindingKind getBinding();
}
