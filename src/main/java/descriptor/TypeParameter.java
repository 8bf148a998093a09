/*
 * Type parameter declaration that lists its upper-bound types.
 */
package descriptor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface TypeParameter extends Declaration {

    @NotNull
    Collection<TypeDescriptor> getUpperBounds();

}
