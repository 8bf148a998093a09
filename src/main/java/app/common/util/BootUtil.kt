package app.common.util

import com.tencent.mmkv.MMKV
import kv.MmkvDelegates

object BootUtil {

    val mmkv = MMKV.defaultMMKV()

    private const val FIRST_INIT_KEY = "BOOT_IS_FIRST_INIT"
    /**
     * Stored in MMKV, so once markSessionStart clears it, it stays false on later launches.
     */
    private var isFirstInitProperty by MmkvDelegates.createInferredDelegate(mmkv, FIRST_INIT_KEY, true)

    // Value of the first-init flag as read when this object was loaded.
    val firstInitAtBoot: Boolean = isFirstInitProperty

    private val FIRST_LAUNCH_KEY = "first_launch_time_stamp"

    var firstLaunchTimeStamp by MmkvDelegates.createInferredDelegate(mmkv, FIRST_LAUNCH_KEY, 0L)
        private set

    var sessionStartTime: Long = 0L

    var sessionStarted = false

    // Records the session start and, on the very first launch, the first launch time.
    fun markSessionStart() {
        sessionStartTime = System.currentTimeMillis()
        // The first launch time is written only while the flag is still set.
        if (isFirstInitProperty) {
            firstLaunchTimeStamp = System.currentTimeMillis()
        }
        isFirstInitProperty = false
        if (!sessionStarted) {
            sessionStarted = true

        }
    }

    // True while fewer than the given hours have passed since the first launch;
    // stores the current time as first launch if none was recorded.
    fun isWithinHours(hours: Int): Boolean {
        // Zero means no first launch was stored; the current time is saved and counts as within
        // range.
        if (firstLaunchTimeStamp == 0L) {
            firstLaunchTimeStamp = System.currentTimeMillis()
            return true
        }
        val elapsed = System.currentTimeMillis() - firstLaunchTimeStamp
        // 24 hours gives 86,400,000 ms.
        val ms = hours.toLong() * 60 * 60 * 1000
        return elapsed < ms
    }

}
