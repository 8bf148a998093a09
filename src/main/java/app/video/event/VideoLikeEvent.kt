package app.video.event

/** The user liked or unliked a video (EventBus): [id] is the video's id. */
class VideoLikeEvent(val id: String)
