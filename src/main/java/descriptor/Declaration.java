/*
 * Annotated descriptor that always has a non-null name.
 */
package descriptor;

public interface Declaration extends Annotated, NamedDescriptor {

}
