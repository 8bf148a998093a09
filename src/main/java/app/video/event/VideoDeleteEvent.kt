package app.video.event

/** A video was deleted by its owner (EventBus): [id] is the video's id. */
class VideoDeleteEvent(val id: String)
