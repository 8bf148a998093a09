package tracker

import app.analytics.Event
import app.generation.CreateType
import trace.EntryEvent

/**
 * Follows one creation from the entry that was tapped to the create page, under one [timelineId]:
 * each step is reported with it, and [finish] closes the timeline.
 */
class CreateTracker {
    var timelineId: String? = null
    var finished: Boolean = false
        private set

    fun track(event: EntryEvent, type: CreateType) {
        Event(event.eventName, mapOf("timeline_id" to timelineId.orEmpty(), "function" to type.value)).trackWithoutPage()
    }

    internal fun close() {
        finished = true
    }
}

/** Makes the tracker for a new creation entry. */
object TrackerFactory {
    fun create(): CreateTracker = CreateTracker()
}

/** Closes the tracker's timeline; a creation that opens no page ends here. */
fun CreateTracker.finish() = close()
