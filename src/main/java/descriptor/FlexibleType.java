/*
 * Type that may have a nullable upper bound and reports whether it is definitely not null.
 */
package descriptor;

public interface FlexibleType extends Type {
    @org.jetbrains.annotations.Nullable
    Type getUpperBound();

    boolean isDefinitelyNotNull();
}
