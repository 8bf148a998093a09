package creation.event

/** A video creation was started or changed state (EventBus). */
class VideoCreateEvent
