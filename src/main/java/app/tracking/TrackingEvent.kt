package app.tracking

/** Events reported through ColorUtils.reportEvent. */
object TrackingEvent {
    enum class Type { FAVORITE_ON, FAVORITE_OFF }
}
