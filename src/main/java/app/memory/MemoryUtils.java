/*
 * Samples device, Java heap and native heap memory in megabytes, bundles the readings into a
 * MemoryInfo and reports it as an analytics event. reportMemoryInfoAsync hands reportMemoryInfo to
 * the executor from the Analytics config, and reportMemoryInfo calls collectMemoryInfo, which
 * calls one getter per field. Device total memory is cached in the lazy totalMemory, read through
 * the Analytics config's context, with the caller's context as fallback. Getters report failure as
 * -1 instead of throwing, and collectMemoryInfo returns null if construction still throws.
 */
package app.memory;

import apm.Analytics;

import android.content.Context;
import android.os.Debug;

import java.util.concurrent.ExecutorService;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

public final class MemoryUtils {
    /**
     * 600,000 ms equals ten minutes.
     */
    public static final long CACHE_TTL_MS = 600_000L;

    // 缓存
    @NotNull
    public static final Lazy totalMemory = LazyKt.lazy(MemoryUtils::computeTotalMemory);

    /**
     * 获取可用内存大小 (MB)
     */
    public static final long getAvailableMemoryMb(@Nullable Context context) {
        if (context == null) return -1L;
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        // activity is the ActivityManager system service name; a missing or different service
        // object leads to -1.
        Object systemService = context.getSystemService("activity");
        android.app.ActivityManager activityManager = systemService instanceof android.app.ActivityManager ? (android.app.ActivityManager) systemService : null;
        if (activityManager == null) return -1L;

        activityManager.getMemoryInfo(info);
        // availMem is in bytes; two integer divisions truncate to MB, e.g. 3,221,225,472 bytes
        // gives 3072.
        return (info.availMem / 1024) / 1024;
    }

    /**
     * 获取系统声明的可用内存大小 (Heap Growth Limit) MB
     */
    public static final long getMemoryClassMb(@Nullable Context context) {
        Object systemService = context != null ? context.getSystemService("activity") : null;
        android.app.ActivityManager activityManager = systemService instanceof android.app.ActivityManager ? (android.app.ActivityManager) systemService : null;
        if (activityManager == null) return -1L;
        // getMemoryClass already reports MB, so no division is applied here.
        return activityManager.getMemoryClass();
    }

    /**
     * 收集内存信息 Data Model
     */
    @Nullable
    public static final MemoryInfo collectMemoryInfo(@Nullable Context context) {
        try {
            // Arguments follow the constructor order, so the memory class lands in
            // memoryGrowthSize.
            return new MemoryInfo(
                    totalMemoryMb(context),
                    getAvailableMemoryMb(context),
                    getMemoryClassMb(context),
                    getMaxJavaMemoryMb(),
                    getTotalJavaMemoryMb(),
                    getFreeJavaMemoryMb(),
                    getNativeHeapSizeMb(),
                    getNativeHeapAllocatedMb(),
                    getNativeHeapFreeMb()
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final long getNativeHeapAllocatedMb() {
        // Integer division truncates, so native usage under 1 MB reads as 0.
        try { return (Debug.getNativeHeapAllocatedSize() / 1024) / 1024; } catch (Exception e) { e.printStackTrace(); return -1L; }
    }

    public static final long getNativeHeapFreeMb() {
        try { return (Debug.getNativeHeapFreeSize() / 1024) / 1024; } catch (Exception e) { e.printStackTrace(); return -1L; }
    }

    public static final long getNativeHeapSizeMb() {
        try { return (Debug.getNativeHeapSize() / 1024) / 1024; } catch (Exception e) { e.printStackTrace(); return -1L; }
    }

    public static final long getFreeJavaMemoryMb() {
        try { return (Runtime.getRuntime().freeMemory() / 1024) / 1024; } catch (Exception e) { e.printStackTrace(); return -1L; }
    }

    public static final long getMaxJavaMemoryMb() {
        try { return (Runtime.getRuntime().maxMemory() / 1024) / 1024; } catch (Exception e) { e.printStackTrace(); return -1L; }
    }

    public static final long getTotalJavaMemoryMb() {
        try { return (Runtime.getRuntime().totalMemory() / 1024) / 1024; } catch (Exception e) { e.printStackTrace(); return -1L; }
    }

    /**
     * 获取设备总内存大小 (MB)
     */
    public static final long getTotalMemoryMb() {
        // Probes once before the lazy is set: a negative result is returned without initializing
        // totalMemory, so a lookup made before Analytics has a config is retried next time instead
        // of caching -1. A non-negative probe lets getValue compute again and cache that value.
        if (!totalMemory.isInitialized()) {
            long total = computeTotalMemory();
            if (total < 0) return total;
        }
        return ((Number) totalMemory.getValue()).longValue();
    }

    private static long totalMemoryMb(@Nullable Context context) {
        long total = getTotalMemoryMb();
        // When the Analytics context gives no value, the caller's context is tried instead, and
        // that result is never cached.
        return total >= 0 ? total : getTotalDeviceMemoryMb(context);
    }

    public static final long getTotalDeviceMemoryMb(@Nullable Context context) {
        if (context == null) return -1L;
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        Object systemService = context.getSystemService("activity");
        android.app.ActivityManager manager = systemService instanceof android.app.ActivityManager ? (android.app.ActivityManager) systemService : null;
        if (manager == null) return -1L;
        manager.getMemoryInfo(info);
        return (info.totalMem / 1024) / 1024;
    }

    public static final long computeTotalMemory() {
        Analytics.Config config = Analytics.INSTANCE.getConfig();
        // Uses the Analytics config's context rather than any caller's, so with no config yet this
        // yields -1.
        return getTotalDeviceMemoryMb(config != null ? config.getContext() : null);
    }

    /**
     * 异步上报内存信息
     */
    public static final void reportMemoryInfoAsync(@Nullable Context context) {
        Analytics.Config config = Analytics.INSTANCE.getConfig();
        if (config != null) {
            ExecutorService executorService = config.getExecutor();
            if (executorService != null) {
                // The returned Future is not kept, so an exception inside reportMemoryInfo stays
                // in that Future; with no config or no executor nothing is scheduled.
                executorService.submit(() -> reportMemoryInfo(context));
            }
        }
    }

    public static final void reportMemoryInfo(Context context) {
        MemoryInfo info = collectMemoryInfo(context);
        // A null snapshot means collection threw, and then no event is sent.
        if (info == null) return;

        // The APM SDK hands the event to its config's listener (nothing before its setup).
        Analytics.INSTANCE.report("tech_memory_info", info.toMap());
    }
}
