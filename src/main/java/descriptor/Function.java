/*
 * Callable, generic function descriptor: whether it suspends, its return type, an optional
 * dispatch receiver and its value parameters in order.
 */
package descriptor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface Function extends Callable, Generic {
    /**
     * 函数是否是 suspend 函数。
     */
    boolean isSuspend();

    /**
     * 返回函数的返回类型。
     */
    @NotNull
    Type getReturnType();

    @org.jetbrains.annotations.Nullable
    Named getDispatchReceiver();

    @NotNull
    List<ValueParameter> getValueParameters();

}
