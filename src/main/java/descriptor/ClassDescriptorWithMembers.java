package descriptor;

import java.util.Collection;

import kotlin.sequences.Sequence;

import org.jetbrains.kotlin.name.FqName;
import org.jetbrains.kotlin.name.Name;

import org.jetbrains.annotations.NotNull;

/**
 * Descriptor for a class together with its members: a nullable primary constructor, functions,
 * properties, parameterized members, nested class names and scopes. It also gives supertypes as
 * both a collection and a Sequence, and flags for the inline, value, data, fun, sealed and actual
 * modifiers. Through Declaration, Modality and Generic it adds annotations, a name, modality and
 * type parameters.
 */
public interface ClassDescriptorWithMembers extends Declaration, Modality, Generic {
    @org.jetbrains.annotations.Nullable
    ConstructorDescriptor getPrimaryConstructor();

    @NotNull
    Collection<Function> getFunctions();

    @NotNull
    Collection<Parameterized> getParameterizedMembers();

    @NotNull
    Collection<Property> getProperties();

    @org.jetbrains.annotations.Nullable
    ClassDescriptorWithMembers getCompanionObject();

    @NotNull
    Collection<Name> getNestedClassNames();

    @NotNull
    Collection<TypeDescriptor> getSupertypes();

    @NotNull
    Sequence<TypeDescriptor> getSupertypeSequence();

    /**
     * The fully qualified name is nullable, so callers must handle a class that has none.
     */
    @org.jetbrains.annotations.Nullable
    FqName getFqName();

    boolean isInline();

    boolean isValue();

    boolean isData();

    boolean isFun();

    boolean isSealed();

    @NotNull
    Collection<Scope> getScopes();

    boolean isActual();
}
