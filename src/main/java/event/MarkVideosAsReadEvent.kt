package event

/** Posted when the page has shown the user's new videos. */
class MarkVideosAsReadEvent
