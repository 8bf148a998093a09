/*
 * Annotated, named member that has modality and reports the class containing it.
 */
package descriptor;

import org.jetbrains.annotations.NotNull;

public interface Callable extends Annotated, Modality, NamedDescriptor {

    @NotNull
    ClassDescriptorWithMembers getContainingClass();

}
