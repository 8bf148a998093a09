package bridge;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import org.jetbrains.annotations.Nullable;

/**
 * JS 调用接口
 */
public interface JsBridge {
    /**
     * 调用 native 方法
     * @param data native 方法执行函数依赖的数据
     * @param onSuccess 成功回调
     * @param onFailed  失败回调
     */
    @Nullable
    Object call(
        @NotNull final Map<String, String> data,
        @NotNull Function2<? super JSONObject, ? super Continuation<? super Unit>, ? extends Object> onSuccess,
        @NotNull Function2<? super String, ? super Continuation<? super Unit>, ? extends Object> onFailed,
        @NotNull Continuation<? super Unit> cont
    );
}
