/*
 * Descriptor that can carry annotations, each exposed as a class descriptor. It also reports a
 * deprecation flag and can look up one annotation by fully qualified name, which may return null.
 */
package descriptor;

import java.util.Collection;

import org.jetbrains.kotlin.name.FqName;

import org.jetbrains.annotations.NotNull;

public interface Annotated extends Descriptor {

    boolean isDeprecated();

    @NotNull
    Collection<ClassDescriptor> getAnnotations();

    @org.jetbrains.annotations.Nullable
    ClassDescriptor findAnnotation(@NotNull FqName pkg);

}
