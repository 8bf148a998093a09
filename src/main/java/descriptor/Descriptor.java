/*
 * Root marker interface with no members, extended by the other descriptor types.
 */
package descriptor;

public interface Descriptor {
}
