package app.event

/** A video was posted or taken down (the server confirmed it). */
data class PostStateChanged(val videoId: String)
