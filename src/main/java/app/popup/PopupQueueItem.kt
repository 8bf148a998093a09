package app.popup

/**
 * Popup queue item for priority management
 * 
 * Contains the popup information, safe fragment manager reference,
 * and the time the item was created.
 */
data class PopupQueueItem(
    val popupInfo: PopupInfo,
    val popup: PopupHost,
    val safeFragmentManager: SafeFragmentManager,
    val timestamp: Long
)
