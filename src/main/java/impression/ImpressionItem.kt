package impression

/**
 * An item whose showing on screen is reported once: ImpressionChecker reads these members when the
 * item's view is drawn, ImpressionManager pauses reporting through [setTracked].
 */
interface ImpressionItem {
    fun getEventName(): String

    fun isVisible(): Boolean

    fun setVisible(isVisible: Boolean)

    fun isTracked(): Boolean

    fun setTracked(isTracked: Boolean)

    fun getParams(): Map<String, Any?>

    fun getStartTime(): Long

    fun onImpressed()

    fun isReportable(): Boolean = true
}
