package events

/** A video was deleted (from the more menu); pages that show it drop it. */
data class VideoDeleteEvent(val itemId: String)
