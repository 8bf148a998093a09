/*
 * Named symbol that points to the descriptor of a class.
 */
package descriptor;

import org.jetbrains.annotations.NotNull;

public interface ClassReference extends Named {

    @NotNull
    ClassDescriptor getClassDescriptor();

}
