/*
 * Turns an SseCall into a Kotlin Flow of SseEvent by feeding OkHttp EventSourceListener callbacks
 * into a callbackFlow channel. Both asFlow overloads connect with a listener from
 * createFlowEventSourceListener, which decodes payloads into the reified type T through the
 * config's responseTransformer. asStringFlow uses its own listener that hands the data string
 * through unchanged. The open and event callbacks only send; the failure and close callbacks also
 * close the channel, which ends the flow and runs the awaitClose block. That block cancels the
 * EventSource and then the SseCall, and buffer applies config.bufferCapacity to the channel.
 */
package sse

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import tracking.AnalyticsHub
import request.core.ObjectCache

/**
 * Shared tag for every log line written by these builders and the listener.
 */
const val logTag = "SseCall.asFlow"

/**
 * Must be inline with a reified T, because createFlowEventSourceListener builds a TypeToken for T
 * and logs T's class name.
 */
inline fun <reified T> SseCall.asFlow(
    config: SseConfig
): Flow<SseEvent<T?>> = callbackFlow<SseEvent<T?>> {

    AnalyticsHub.getLogger().d(logTag, "SSE Flow created for type: ${T::class.java.simpleName}")

    // Listener callbacks use trySend, which never suspends. If the buffer is full, the send fails
    // and that event is not delivered.
    val eventSource = connect(createFlowEventSourceListener(this, config))

    // Suspends until the channel is closed by a listener's onClosed or onFailure, or until the
    // collector cancels. Only then is the connection torn down.
    awaitClose {
        AnalyticsHub.getLogger().d(logTag, "SSE Flow closing, cancelling EventSource")
        this.trySend(SseEvent(SseEventType.ON_TERM))
        eventSource.cancel()
        cancel() // Cancel the SseCall
    }
}.buffer(config.bufferCapacity)

/**
 * Convenience overload that builds an SseConfig from the transformer alone, leaving every other
 * setting at its default.
 */
inline fun <reified T> SseCall.asFlow(
    responseTransformer: ObjectCache,
): Flow<SseEvent<T?>> {
    val config = SseConfig(
        responseTransformer = responseTransformer,
    )
    return callbackFlow {
        AnalyticsHub.getLogger().d(logTag, "SSE Flow created for type: ${T::class.java.simpleName}")

        val eventSource = connect(createFlowEventSourceListener<T>(this, config))

        awaitClose {
            AnalyticsHub.getLogger().d(logTag, "SSE Flow closing, cancelling EventSource")
            this.trySend(SseEvent(SseEventType.ON_TERM))
            eventSource.cancel()
            cancel() // Cancel the SseCall
        }
    }.buffer(config.bufferCapacity)
}

/**
 * The listener below sets eventData and eventDataRaw to the same raw string for each message, so
 * no decoding happens on this path.
 */
inline fun SseCall.asStringFlow(
    config: SseConfig = SseConfig(
        responseTransformer = object : ObjectCache {
            // Passes the raw string through unchanged
            override fun <T> getObject(json: String?, clazz: Type): T? {
                return json as T
            }
        }
    )
): Flow<SseEvent<String?>> = callbackFlow {

    AnalyticsHub.getLogger().d(logTag, "SSE String Flow created")

    val eventSource = connect(object : EventSourceListener() {

        // Stays true until the first onEvent. It is reported as sseCallCreated on close, so a
        // stream that closes without any message reports true.
        var noEventReceived = true

        override fun onClosed(eventSource: EventSource) {
            super.onClosed(eventSource)
            AnalyticsHub.getLogger().d(logTag, "SSE connection closed")
            trySend(SseEvent(
                type = SseEventType.ON_CLOSED,
                eventSource = eventSource,
                eventSourceId = eventSource.hashCode(),
                sseCallCreated = noEventReceived,
            ))
            // Closing the channel completes the flow for the collector and triggers the awaitClose
            // block below.
            close() // Close our callbackFlow
        }

        override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
            super.onEvent(eventSource, id, type, data)
            noEventReceived = false
            AnalyticsHub.getLogger().d(logTag, "SSE event received: type=$type, id=$id")
            trySend(SseEvent(
                type = SseEventType.ON_EVENT,
                eventData = data,
                eventDataRaw = data,
                eventType = type,
                eventId = id,
                eventSource = eventSource,
                eventSourceId = eventSource.hashCode(),
            ))
        }

        override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
            super.onFailure(eventSource, t, response)
            AnalyticsHub.getLogger().d(logTag, "SSE connection failed: ${t?.message}")
            trySend(SseEvent(
                type = SseEventType.ON_FAILURE,
                t = t,
                response = response,
                eventSource = eventSource,
                eventSourceId = eventSource.hashCode(),
            ))
            // A failure is terminal: the channel closes after the ON_FAILURE event is queued, so
            // collectors see the failure before completion.
            close() // Close our callbackFlow
        }

        override fun onOpen(eventSource: EventSource, response: Response) {
            super.onOpen(eventSource, response)
            AnalyticsHub.getLogger().d(logTag, "SSE connection opened, status: ${response.code}")
            trySend(SseEvent(
                type = SseEventType.ON_OPEN,
                response = response,
                eventSource = eventSource,
                eventSourceId = eventSource.hashCode(),
            ))
        }
    })

    awaitClose {
        AnalyticsHub.getLogger().d(logTag, "SSE String Flow closing")
        this.trySend(SseEvent(SseEventType.ON_TERM))
        eventSource.cancel()
        cancel() // Cancel the SseCall
    }
}.buffer(config.bufferCapacity)


/**
 * Marked PublishedApi because the public inline asFlow functions call this internal function from
 * callers' code.
 */
@PublishedApi
internal inline fun <reified T> createFlowEventSourceListener(
    producerScope: ProducerScope<SseEvent<T?>>,
    config: SseConfig,
): EventSourceListener = object : EventSourceListener() {

    // A TypeToken keeps the full generic type, such as List<Item>, which T::class.java would
    // erase. This is possible only because T is reified here.
    private val typeToken: Type = object : TypeToken<T>() {}.type
    // Same first-message flag as in asStringFlow. It is cleared by onEvent and read by onClosed.
    var noEventReceived = true

    override fun onClosed(eventSource: EventSource) {

        super.onClosed(eventSource)
        AnalyticsHub.getLogger().d(logTag, "SSE connection closed")

        producerScope.trySend(SseEvent(
            type = SseEventType.ON_CLOSED,
            eventSource = eventSource,
            eventSourceId = eventSource.hashCode(),
            sseCallCreated = noEventReceived,
        ))
        producerScope.close()
    }

    override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {

        super.onEvent(eventSource, id, type, data)
        noEventReceived = false

        AnalyticsHub.getLogger().d(logTag, "SSE event: type=$type, data length=${data.length}")

        // Blank data such as an empty or whitespace-only payload gives null without calling the
        // transformer. A parse exception also gives null. eventDataRaw still carries the original
        // text either way.
        val tData = try {
            if (data.isNotBlank()) config.responseTransformer.getObject<T>(data, typeToken) else null
        } catch (e: Exception) {
            AnalyticsHub.getLogger().d(logTag, "Failed to parse event data: ${e.message}")
            null
        }

        producerScope.trySend(SseEvent(
            type = SseEventType.ON_EVENT,
            eventData = tData,
            eventDataRaw = data,
            eventType = type,
            eventId = id,
            eventSource = eventSource,
            eventSourceId = eventSource.hashCode(),
        ))
    }

    override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {

        super.onFailure(eventSource, t, response)
        AnalyticsHub.getLogger().d(logTag, "SSE connection failed: ${t?.message}")

        val tData = try {
            // When the failure carries a response, its body is read as text and decoded as T, so
            // an error payload can reach the collector. With no response, such as a network error,
            // tData is null.
            val rawData = response?.body?.string()
            if (!rawData.isNullOrBlank()) config.responseTransformer.getObject<T>(rawData, typeToken) else null
        } catch (e: Exception) {
            null
        }

        producerScope.trySend(SseEvent(
            type = SseEventType.ON_FAILURE,
            eventData = tData,
            response = response,
            t = t,
            eventSource = eventSource,
            eventSourceId = eventSource.hashCode(),
        ))
        // Ends the flow after the failure event is queued, matching onClosed.
        producerScope.close()
    }

    override fun onOpen(eventSource: EventSource, response: Response) {

        super.onOpen(eventSource, response)
        AnalyticsHub.getLogger().d(logTag, "SSE connection opened for ${T::class.java.simpleName}")

        // A missing, blank or unparsable body leaves eventData null. ON_OPEN is still sent with
        // the response.
        val tData = try {
            val rawData = response.body?.string()
            if (!rawData.isNullOrBlank()) config.responseTransformer.getObject<T>(rawData, typeToken) else null
        } catch (e: Exception) {
            AnalyticsHub.getLogger().d(logTag, "Failed to parse onOpen response: ${e.message}")
            null
        }

        producerScope.trySend(SseEvent(
            type = SseEventType.ON_OPEN,
            eventData = tData,
            response = response,
            eventSource = eventSource,
            eventSourceId = eventSource.hashCode(),
        ))
    }
}
