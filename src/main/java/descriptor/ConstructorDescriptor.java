package descriptor;

/**
 * A class's constructor, as ClassDescriptorWithMembers.getPrimaryConstructor returns it; it adds no
 * members of its own.
 */
public interface ConstructorDescriptor extends Descriptor {
}
