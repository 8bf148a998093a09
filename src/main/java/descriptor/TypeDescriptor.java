/*
 * Type with a nullable declaration, a raw name and a formatted display name. It also lists its
 * type arguments in order and reports whether it is nullable.
 */
package descriptor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface TypeDescriptor extends Type {

    @org.jetbrains.annotations.Nullable
    Declaration getDeclaration();

    /**
     * 返回类型的名称。
     */
    @NotNull
    String getTypeName();

    /**
     * 返回类型的已格式化名称。
     */
    @NotNull
    String getDisplayName();

    /**
     * 返回类型的参数列表。
     */
    @NotNull
    List<Type> getArguments();

    /**
     * 该类是否可以为 null。
     */
    boolean isNullable();
}
