package descriptor;

import names.Name;

import org.jetbrains.annotations.NotNull;

/**
 * Unlike NamedDescriptor, the name here may be null, but the type is never null.
 */
public interface ValueParameter extends Annotated {

    @nullness.Nullable
    Name getName();

    /**
     * 返回参数的类型。
     */
    @NotNull
    Type getType();

    boolean hasDefaultValue();
}
