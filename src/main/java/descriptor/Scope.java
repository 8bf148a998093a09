/*
 * Callable, generic scope with an ordered list of value parameters.
 */
package descriptor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface Scope extends Callable, Generic {

    @NotNull
    List<ValueParameter> getValueParameters();

}
