/*
 * Checks that a request made through NetworkManager is reported as a network_request analytics
 * event carrying its method, status code and a network flag. Before each test a local
 * BackendServer is started and NetworkManager is pointed at it through a system property. After
 * each test the property is cleared and then the server is closed.
 */
package app.netlog

import android.os.Looper
import backend.BackendServer
import com.pelneren.moss.MossApplication
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkLogInterceptorTest {
    private lateinit var server: BackendServer

    @Before
    fun startServer() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
    }

    @After
    fun stopServer() {
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    @Test
    fun aRequestThroughTheClientIsLogged() {
        RuntimeEnvironment.getApplication()
        // An empty task is submitted to the background executor and awaited, so the test blocks
        // until the executor reaches it before sending its request.
        MossApplication.background.submit {}.get()
        val sent = SensorsDataAPI.sharedInstance().events
        // Events tracked before this index belong to earlier work and are skipped.
        val before = sent.size

        NetworkManager.getJson<String>("/public/api/config/app/common_config")

        // The APM SDK hands the log to its listener on its executor; wait for the event.
        val deadline = System.currentTimeMillis() + 5000
        var event: SensorsDataAPI.TrackedEvent? = null
        while (event == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // Start-up hooks may fetch other settings meanwhile: look for this request's path.
            event = sent.drop(before).firstOrNull {
                it.name == "network_request" && it.properties.optString("path") == "/public/api/config/app/common_config"
            } ?: null.also { Thread.sleep(10) }
        }
        // This throws a NullPointerException if no matching event arrived within 5 s; after it,
        // event is smart-cast to non-null.
        event!!
        assertEquals("GET", event.properties.getString("method"))
        assertEquals(200, event.properties.getInt("code"))
        assertTrue(event.properties.getBoolean("isNetwork"))
    }
}
