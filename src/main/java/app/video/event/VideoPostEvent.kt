package app.video.event

/** A video was posted (made public) or taken back (EventBus): [id] is the video's id. */
class VideoPostEvent(val id: String)
