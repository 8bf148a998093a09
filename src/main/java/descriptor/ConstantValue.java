/*
 * Named symbol carrying a constant value, which may be null.
 */
package descriptor;

public interface ConstantValue extends Named {

    @org.jetbrains.annotations.Nullable
    Object getValue();

}
