package events

/** Posted on the EventBus once the server has added ([isFavorite]) or removed a video's favourite. */
data class VideoFavoriteEvent(val videoId: String, val isFavorite: Boolean)
