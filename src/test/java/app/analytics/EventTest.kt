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
        ShadowLooper.idleMainLooper()
        // The start hook started the SDK and released the queue.
        assertTrue(Event.initialized)
        val received = mutableListOf<Pair<String, JSONObject?>>()
        TrackEventRegistry.addListener(TrackEventListener { name, params -> received += name to params })

        Event.initialized = false
        Event("queued_event").putString("k", "v").trackWithoutPage()
        ShadowLooper.idleMainLooper()
        assertTrue(received.isEmpty())

        Event.reset()
        Event("live_event").trackWithoutPage()

        assertEquals(listOf("queued_event", "live_event"), received.map { it.first })
        assertEquals("v", received[0].second!!.getString("k"))
        assertEquals("App", received[1].second!!.getString("client"))
        assertEquals(listOf("queued_event", "live_event"), SensorsDataAPI.sharedInstance().events.map { it.name }.takeLast(2))
    }
}
