/*
 * Stand-in for the client of the outside metrics SDK used by MetricsInitTask, which cannot be had
 * here. What the real SDK measures is not known from the app; this stand-in measures the app's
 * memory use, in bytes, each time a reading is taken.
 */
package metrics

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Debug

class MetricsClient private constructor(private val application: Application) {

    /** One reading: Java heap in use and its limit, native heap allocated, memory free on the device. */
    fun sample(): Map<String, Long> {
        val runtime = Runtime.getRuntime()
        val memory = ActivityManager.MemoryInfo()
        (application.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.getMemoryInfo(memory)
        return linkedMapOf(
            "java_heap_used" to runtime.totalMemory() - runtime.freeMemory(),
            "java_heap_max" to runtime.maxMemory(),
            "native_heap_allocated" to Debug.getNativeHeapAllocatedSize(),
            "device_mem_available" to memory.availMem,
        )
    }

    companion object {
        @JvmStatic
        fun create(application: Application): MetricsClient = MetricsClient(application)
    }
}
