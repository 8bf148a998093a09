/*
 * Describes a sync job for a poller: the timeout, ratio and enabled flag may each be null,
 * isActive reports whether the job is live, and sync takes a Kotlin Continuation the way a suspend
 * call does.
 */
package bridge;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

/**
 * 同步接口
 */
public interface PollingConfig {

    @Nullable
    kotlin.time.Duration getTimeout();

    @Nullable
    Double getRatio();

    /**
     * 接口是不是 enable 状态
     * @return 是不是可以运行
     */
    @Nullable
    Boolean getEnabled();

    /**
     * 判定当前任务是否激活
     * @return 任务是否激活
     */
    boolean isActive();

    /**
     * 同步任务
     */
    @Nullable
    Object sync(@NotNull Continuation<? super Unit> cont);

    /**
     * 接口方法的默认实现
     */
    public final class Defaults {

        @Nullable
        public static Object defaultSync(@NotNull PollingConfig pollingConfig, @NotNull Continuation<? super Unit> cont) {
            // Returning Unit.INSTANCE rather than a suspension marker ends the call at once, and
            // cont is never resumed.
            return Unit.INSTANCE;
        }

        public static boolean defaultActive(@NotNull PollingConfig pollingConfig) {
            return false;
        }
    }
}
