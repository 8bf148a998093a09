/*
 * Callable property that reports whether it is var or lateinit, and its type.
 */
package descriptor;

import org.jetbrains.annotations.NotNull;

public interface Property extends Callable {

    /**
     * 属性是否是 var。
     */
    boolean isVar();

    /**
     * 属性是否是 lateinit。
     */
    boolean isLateInit();

    @NotNull
    Type getPropertyType();

}
