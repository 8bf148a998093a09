/*
 * Annotated value parameter with a nullable name, a type and a flag for whether it has a default
 * value.
 */
package descriptor;

import org.jetbrains.kotlin.name.Name;

import org.jetbrains.annotations.NotNull;

public interface ValueParameter extends Annotated {

    @org.jetbrains.annotations.Nullable
    Name getName();

    /**
     * 返回参数的类型。
     */
    @NotNull
    Type getType();

    boolean hasDefaultValue();
}
