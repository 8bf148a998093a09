/*
 * Holds one immutable snapshot of nine memory figures and gives it value semantics: equals,
 * hashCode and toString all cover every field in the same order. MemoryUtils.collectMemoryInfo
 * fills it, and MemoryUtils.reportMemoryInfo turns it into the analytics payload through toMap.
 * The componentN, copy and copy$default members follow Kotlin data-class conventions, so Kotlin
 * callers can destructure an instance and copy it with only some arguments named. Fields are
 * final, so copying always builds a new instance instead of changing one.
 */
package app.memory;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

import org.jetbrains.annotations.Nullable;

// 数据模型类，用于存储内存信息
public final class MemoryInfo {
    /**
     * Device RAM in MB as filled by MemoryUtils, or -1 when neither the Analytics context nor the
     * caller's context yields a value.
     */
    public final long deviceTotalMemory;
    /**
     * Currently available device RAM in MB, or -1 without a usable context.
     */
    public final long deviceFreeMemory;
    /**
     * Filled with ActivityManager.getMemoryClass, the per-app heap class in MB, rather than with a
     * measured difference.
     */
    public final long memoryGrowthSize;
    /**
     * This field and the next two hold Java heap figures from Runtime, each truncated to whole MB,
     * or -1 if the read throws.
     */
    public final long javaMaxMemory;
    public final long javaTotalMemory;
    public final long javaFreeMemory;
    /**
     * This field and the next two hold native heap figures from android.os.Debug, with the same MB
     * truncation and -1 fallback.
     */
    public final long nativeHeapSize;
    public final long nativeAllocateSize;
    public final long nativeFreeSize;

    /**
     * Stores the nine values as given with no range checks, so -1 markers pass through unchanged.
     */
    public MemoryInfo(long deviceTotalMemory, long deviceFreeMemory, long memoryGrowthSize,
                      long javaMaxMemory, long javaTotalMemory, long javaFreeMemory,
                      long nativeHeapSize, long nativeAllocateSize, long nativeFreeSize) {
        this.deviceTotalMemory = deviceTotalMemory;
        this.deviceFreeMemory = deviceFreeMemory;
        this.memoryGrowthSize = memoryGrowthSize;
        this.javaMaxMemory = javaMaxMemory;
        this.javaTotalMemory = javaTotalMemory;
        this.javaFreeMemory = javaFreeMemory;
        this.nativeHeapSize = nativeHeapSize;
        this.nativeAllocateSize = nativeAllocateSize;
        this.nativeFreeSize = nativeFreeSize;
    }

    // Bits of mask select which values are taken from the given instance.
    public static MemoryInfo copy$default(MemoryInfo info, long deviceTotalMemory, long deviceFreeMemory,
                                          long memoryGrowthSize, long javaMaxMemory, long javaTotalMemory,
                                          long javaFreeMemory, long nativeHeapSize, long nativeAllocateSize,
                                          long nativeFreeSize, int mask, Object marker) {
        // Each set bit keeps the instance's own value for that position, from bit 1 for the first
        // field up to 0x100 for the ninth; a clear bit takes the argument instead. For example
        // mask 0x3 keeps deviceTotalMemory and deviceFreeMemory from info and uses the seven
        // passed values for the rest.
        return info.copy((mask & 1) != 0 ? info.deviceTotalMemory : deviceTotalMemory,
                (mask & 2) != 0 ? info.deviceFreeMemory : deviceFreeMemory,
                (mask & 4) != 0 ? info.memoryGrowthSize : memoryGrowthSize,
                (mask & 8) != 0 ? info.javaMaxMemory : javaMaxMemory,
                (mask & 0x10) != 0 ? info.javaTotalMemory : javaTotalMemory,
                (mask & 0x20) != 0 ? info.javaFreeMemory : javaFreeMemory,
                (mask & 0x40) != 0 ? info.nativeHeapSize : nativeHeapSize,
                (mask & 0x80) != 0 ? info.nativeAllocateSize : nativeAllocateSize,
                (mask & 0x100) != 0 ? info.nativeFreeSize : nativeFreeSize);
    }

    /**
     * Return the fields in constructor order, so Kotlin destructuring such as val (total, free) =
     * info binds them by position.
     */
    public final long component1() { return deviceTotalMemory; }
    public final long component2() { return deviceFreeMemory; }
    public final long component3() { return memoryGrowthSize; }
    public final long component4() { return javaMaxMemory; }
    public final long component5() { return javaTotalMemory; }
    public final long component6() { return javaFreeMemory; }
    public final long component7() { return nativeHeapSize; }
    public final long component8() { return nativeAllocateSize; }
    public final long component9() { return nativeFreeSize; }

    public final long getDeviceTotalMemory() { return deviceTotalMemory; }
    public final long getDeviceFreeMemory() { return deviceFreeMemory; }
    public final long getMemoryGrowthSize() { return memoryGrowthSize; }
    public final long getJavaMaxMemory() { return javaMaxMemory; }
    public final long getJavaTotalMemory() { return javaTotalMemory; }
    public final long getJavaFreeMemory() { return javaFreeMemory; }
    public final long getNativeHeapSize() { return nativeHeapSize; }
    public final long getNativeAllocateSize() { return nativeAllocateSize; }
    public final long getNativeFreeSize() { return nativeFreeSize; }

    /**
     * Builds a new instance purely from the nine arguments; the receiver's values are only reused
     * when copy$default substitutes them.
     */
    @NotNull
    public final MemoryInfo copy(long deviceTotalMemory, long deviceFreeMemory, long memoryGrowthSize,
                                 long javaMaxMemory, long javaTotalMemory, long javaFreeMemory,
                                 long nativeHeapSize, long nativeAllocateSize, long nativeFreeSize) {
        return new MemoryInfo(deviceTotalMemory, deviceFreeMemory, memoryGrowthSize, javaMaxMemory,
                javaTotalMemory, javaFreeMemory, nativeHeapSize, nativeAllocateSize, nativeFreeSize);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(other instanceof MemoryInfo)) return false;
        MemoryInfo that = (MemoryInfo) other;
        // Fields are compared as primitive longs, so two snapshots that differ in any single
        // figure are unequal.
        if (deviceTotalMemory != that.deviceTotalMemory) return false;
        if (deviceFreeMemory != that.deviceFreeMemory) return false;
        if (memoryGrowthSize != that.memoryGrowthSize) return false;
        if (javaMaxMemory != that.javaMaxMemory) return false;
        if (javaTotalMemory != that.javaTotalMemory) return false;
        if (javaFreeMemory != that.javaFreeMemory) return false;
        if (nativeHeapSize != that.nativeHeapSize) return false;
        if (nativeAllocateSize != that.nativeAllocateSize) return false;
        return nativeFreeSize == that.nativeFreeSize;
    }

    @Override
    public int hashCode() {
        // Folds Long.hashCode of each field with multiplier 31 in the same order that equals
        // checks them, so equal instances hash equal; an all-zero snapshot hashes to 0.
        return (((((((Long.hashCode(deviceTotalMemory) * 31 + Long.hashCode(deviceFreeMemory)) * 31
                + Long.hashCode(memoryGrowthSize)) * 31 + Long.hashCode(javaMaxMemory)) * 31
                + Long.hashCode(javaTotalMemory)) * 31 + Long.hashCode(javaFreeMemory)) * 31
                + Long.hashCode(nativeHeapSize)) * 31 + Long.hashCode(nativeAllocateSize)) * 31
                + Long.hashCode(nativeFreeSize);
    }

    @Override
    @NotNull
    public String toString() {
        // Lists every field as name=value in declaration order, the same shape as Kotlin
        // data-class output.
        return "MemoryInfo(deviceTotalMemory=" + deviceTotalMemory + ", deviceFreeMemory=" + deviceFreeMemory
                + ", memoryGrowthSize=" + memoryGrowthSize + ", javaMaxMemory=" + javaMaxMemory
                + ", javaTotalMemory=" + javaTotalMemory + ", javaFreeMemory=" + javaFreeMemory
                + ", nativeHeapSize=" + nativeHeapSize + ", nativeAllocateSize=" + nativeAllocateSize
                + ", nativeFreeSize=" + nativeFreeSize + ")";
    }

    // Helper for analytics
    @NotNull
    public final Map<String, Object> toMap() {
        // Builds a read-only map from snake_case keys to the boxed long values, in the listed
        // order; this map is the payload MemoryUtils.reportMemoryInfo sends with the
        // tech_memory_info event.
        return MapsKt.mapOf(
                TuplesKt.to("device_total_memory", deviceTotalMemory),
                TuplesKt.to("device_free_memory", deviceFreeMemory),
                TuplesKt.to("memory_growth_size", memoryGrowthSize),
                TuplesKt.to("java_max_memory", javaMaxMemory),
                TuplesKt.to("java_total_memory", javaTotalMemory),
                TuplesKt.to("java_free_memory", javaFreeMemory),
                TuplesKt.to("native_heap_size", nativeHeapSize),
                TuplesKt.to("native_allocate_size", nativeAllocateSize),
                TuplesKt.to("native_free_size", nativeFreeSize)
        );
    }
}
