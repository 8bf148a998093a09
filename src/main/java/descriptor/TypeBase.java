package descriptor;

/**
 * Marker with no members that Type extends.
 */
public interface TypeBase extends Descriptor {
}
