package sse

import kotlinx.coroutines.channels.Channel
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import request.core.ObjectCache

/** One server-sent-events request: [connect] opens it (okhttp-sse) with a listener, [cancel] ends it. */
class SseCall(private val client: OkHttpClient, private val request: Request) {
    private var eventSource: EventSource? = null

    fun connect(listener: EventSourceListener): EventSource =
        EventSources.createFactory(client).newEventSource(request, listener).also { eventSource = it }

    fun cancel() {
        eventSource?.cancel()
    }
}

/** How a flow reads its events: [responseTransformer] parses each event's data; [bufferCapacity] events wait. */
class SseConfig(
    val responseTransformer: ObjectCache,
    val bufferCapacity: Int = Channel.BUFFERED,
)

/** What happened on the stream. [ON_TERM] is sent when the flow ends on the collector's side. */
enum class SseEventType { ON_OPEN, ON_EVENT, ON_CLOSED, ON_FAILURE, ON_TERM }

/**
 * One stream event: its parsed [eventData] and raw text, the event's type and id, the source; on
 * close, [sseCallCreated] tells that no event came; on failure, the error and response.
 */
data class SseEvent<out T>(
    val type: SseEventType,
    val eventData: T? = null,
    val eventDataRaw: String? = null,
    val eventType: String? = null,
    val eventId: String? = null,
    val eventSource: EventSource? = null,
    val eventSourceId: Int = 0,
    val sseCallCreated: Boolean = false,
    val t: Throwable? = null,
    val response: Response? = null,
)
