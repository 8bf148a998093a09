package app.insert

/** The floating task bubble was tapped: the assets page is about to show the running tasks (EventBus). */
class InsertEvent
