/*
 * Tests that NetStateChangeReceiver, once started, is registered as a ConnectivityManager network
 * callback and passes connect and disconnect events to its listeners. The test calls the callbacks
 * directly with a shadow network, so no real connectivity changes are involved.
 */
package app.ui

import android.net.ConnectivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetStateChangeReceiverTest {
    @Test
    fun reportsConnectivityChanges() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(ConnectivityManager::class.java)
        NetStateChangeReceiver.start(context)
        assertTrue(NetStateChangeReceiver in shadowOf(manager).networkCallbacks)

        val events = mutableListOf<String>()
        val listener = object : NetStateListener {
            override fun onNetConnected() { events += "connected" }
            override fun onNetDisconnected() { events += "disconnected" }
        }
        NetStateChangeReceiver.addListener(listener)
        // Any Network instance works here, because the receiver's callbacks are invoked by hand
        // below.
        val network = ShadowNetwork.newInstance(1)

        NetStateChangeReceiver.onAvailable(network)
        assertEquals(listOf("connected"), events)

        // Losing the network is reported a second later, once no network is left.
        shadowOf(manager).setActiveNetworkInfo(null)
        NetStateChangeReceiver.onLost(network)
        assertEquals(listOf("connected"), events)
        // Advancing the main looper by one second runs the delayed check, which now sees no active
        // network.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf("connected", "disconnected"), events)
        // The receiver is a shared object, so the listener is removed to keep it from hearing
        // events in later tests.
        NetStateChangeReceiver.removeListener(listener)
    }
}
