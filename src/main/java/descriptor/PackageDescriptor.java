package descriptor;

import java.util.Collection;

import kotlin.jvm.functions.Function1;

import org.jetbrains.kotlin.name.FqName;
import org.jetbrains.kotlin.name.Name;

import org.jetbrains.annotations.NotNull;

/**
 * Annotated package with a fully qualified name and subpackages. Its contributed class descriptors
 * are narrowed by a predicate on each Name.
 */
public interface PackageDescriptor extends Annotated {

    @NotNull
    FqName getFqName();

    @NotNull
    Collection<PackageDescriptor> getSubPackages();

    @NotNull
    Collection<ClassDescriptorWithMembers> getContributedDescriptors(@NotNull Function1<? super Name, Boolean> function1);

}
