package impression

/** The start times an ImpressionManager has already reported, so each is reported once. */
class ImpressionTracker {
    private val tracked = mutableSetOf<Long>()

    fun isTracked(startTime: Long): Boolean = startTime in tracked

    fun track(startTime: Long) {
        tracked += startTime
    }

    fun reset() {
        tracked.clear()
    }
}
