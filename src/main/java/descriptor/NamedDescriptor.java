/*
 * Descriptor whose name is declared non-null.
 */
package descriptor;

import org.jetbrains.kotlin.name.Name;

import org.jetbrains.annotations.NotNull;

public interface NamedDescriptor extends Descriptor {

    /**
     * 返回符号的名称。
     */
    @NotNull
    Name getName();

}
