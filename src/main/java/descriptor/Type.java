/*
 * Type marker with no members of its own, built on TypeBase.
 */
package descriptor;

public interface Type extends TypeBase {
}
