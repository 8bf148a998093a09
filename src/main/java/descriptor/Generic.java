/*
 * Descriptor that declares type parameters, returned as an ordered list.
 */
package descriptor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface Generic extends Descriptor {

    @NotNull
    List<TypeParameter> getTypeParameters();

}
