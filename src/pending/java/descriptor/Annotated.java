package descriptor;

import java.util.Collection;

import names.FqName;

import org.jetbrains.annotations.NotNull;

/**
 * findAnnotation may return null. getAnnotations never does, though it may be empty.
 */
public interface Annotated extends Descriptor {

    boolean isDeprecated();

    @NotNull
    Collection<ClassDescriptor> getAnnotations();

    @nullness.Nullable
    ClassDescriptor findAnnotation(@NotNull FqName pkg);

}
