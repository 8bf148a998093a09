package descriptor;

import names.Name;

/**
 * The name may be null here, unlike in NamedDescriptor where it never is.
 */
public interface Named {

    /**
     * 返回符号的名称。
     */
    @nullness.Nullable
    Name getName();

}
