package popup

/** Order of queued popups: a higher value is shown first. */
enum class PopupPriority(val value: Int) {
    NORMAL(0),
    HIGH(1),
}
