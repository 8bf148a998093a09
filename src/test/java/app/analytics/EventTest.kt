/*
 * Checks that analytics events tracked before the SDK has started are queued, then sent in order
 * once it starts, and that they reach both the registered listeners and the SDK. Each test boots
 * the application, idles the main looper so the start hook runs, then forces Event.initialized
 * false to mimic an SDK that has not started yet.
 */
package app.analytics

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EventTest {
    @Test
    fun eventQueuedBeforeTheSdkStartReachesTheListenerOnceItStarts() {
        RuntimeEnvironment.getApplication()
        // The start hook runs from the main looper, so idling it is needed before initialized can
        // be true.
        ShadowLooper.idleMainLooper()
        // The start hook started the SDK and released the queue.
        assertTrue(Event.initialized)
        val received = mutableListOf<Pair<String, JSONObject?>>()
        TrackEventRegistry.addListener(TrackEventListener { name, params -> received += name to params })

        // With the flag cleared, the next event goes to the queue instead of being sent.
        Event.initialized = false
        Event("queued_event").putString("k", "v").trackWithoutPage()
        // Even after idling, a queued event must not reach listeners.
        ShadowLooper.idleMainLooper()
        assertTrue(received.isEmpty())

        // reset releases the queue before the live event, so the queued event is delivered first.
        Event.reset()
        Event("live_event").trackWithoutPage()

        assertEquals(listOf("queued_event", "live_event"), received.map { it.first })
        assertEquals("v", received[0].second!!.getString("k"))
        // The live event carries the common client property. The queued one is checked only for
        // its own key.
        assertEquals("App", received[1].second!!.getString("client"))
        assertEquals(listOf("queued_event", "live_event"), SensorsDataAPI.sharedInstance().events.map { it.name }.takeLast(2))
    }

    @Test
    fun anEventTrackedJustBeforeTheSdkStartsIsStillSent() {
        RuntimeEnvironment.getApplication()
        ShadowLooper.idleMainLooper()
        val received = mutableListOf<String>()
        val listener = TrackEventListener { name, _ -> received += name }
        TrackEventRegistry.addListener(listener)

        // The SDK starts while the event's queueing step is still waiting on the main thread.
        Event.initialized = false
        // The queueing step is posted to the main looper, so reset runs before it. The event must
        // still be sent and not left stranded in a queue that has already been drained.
        Event("late_event").trackWithoutPage()
        Event.reset()
        ShadowLooper.idleMainLooper()
        TrackEventRegistry.removeListener(listener)

        assertEquals(listOf("late_event"), received)
    }
}
