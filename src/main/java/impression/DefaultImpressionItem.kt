/*
 * Keeps one item's impression state in plain fields: the visible flag marks it as already
 * impressed, the tracked flag is set from the manager's pause state, and onImpressed does nothing
 * unless overridden.
 */
package impression

/**
 * Default [ImpressionItem] that reports [eventName] with [params].
 */
open class DefaultImpressionItem constructor(private val eventName: String, private val params: MutableMap<String, Any?> = mutableMapOf()) : ImpressionItem {

    private var hasImpressed = false

    private var isTracked = false

    /**
     * Never assigned in this class, so getStartTime returns 0 unless a subclass overrides it.
     */
    private var startTime: Long = 0

    override fun getEventName() = eventName

    override fun isVisible() = hasImpressed

    override fun isTracked() = isTracked

    override fun getParams() = params

    override fun getStartTime() = startTime

    override fun onImpressed() {}

    override fun setTracked(isTracked: Boolean) {
        this.isTracked = isTracked
    }

    override fun setVisible(isVisible: Boolean) {
        this.hasImpressed = isVisible
    }

}
