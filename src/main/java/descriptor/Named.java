/*
 * Symbol whose name may be null, unlike NamedDescriptor.
 */
package descriptor;

import org.jetbrains.kotlin.name.Name;

public interface Named {

    /**
     * 返回符号的名称。
     */
    @org.jetbrains.annotations.Nullable
    Name getName();

}
