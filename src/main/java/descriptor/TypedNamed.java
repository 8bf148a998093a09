/*
 * Named symbol that also carries a non-null type.
 */
package descriptor;

import org.jetbrains.annotations.NotNull;

public interface TypedNamed extends Named {

    @NotNull
    Type getType();

}
