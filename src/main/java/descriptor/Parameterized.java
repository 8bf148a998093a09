/*
 * Callable member with a declared type and a vararg flag.
 */
package descriptor;

import org.jetbrains.annotations.NotNull;

public interface Parameterized extends Callable {

    @NotNull
    Type getDeclaredType();

    boolean isVararg();

}
