package app.video.event

/** Posted on the EventBus once the server has taken a like ([isLiked]) or unlike of a video. */
data class VideoLikeEvent(val videoId: String, val isLiked: Boolean)
