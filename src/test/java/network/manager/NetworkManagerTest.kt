/*
 * Checks NetworkManager's request helpers against a local BackendServer whose address is set as a
 * system property before each test. The tests cover a server-side error reaching the caller's
 * ApiResult, a GET of the common config that the server serves, and a request failing to connect.
 */
package network.manager

import backend.BackendServer
import com.google.gson.JsonObject
import network.result.isSuccess
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkManagerTest {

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
    fun apiErrorReachesTheCaller() {
        // The empty body lacks authToken, so the server rejects it with its bad-request code and
        // message.
        val result = NetworkManager.postJson<Any>("/v1/api/user/login", JsonObject())

        assertFalse(result.isSuccess())
        assertEquals(BackendServer.ERROR_BAD_REQUEST, result.error?.code)
        assertEquals("authToken is required", result.error?.message)
        assertNull(result.data)
    }

    @Test
    fun remoteSettingsComeFromTheServer() {
        // Whatever JSON is set here is what the config path returns.
        server.setAppConfig("""{"contactEmail":"a@b.test","purchaseTimeoutValue":30}""")

        val body = NetworkManager.getJson<String>("/public/api/config/app/common_config")?.body

        assertTrue(body!!.contains("\"contactEmail\":\"a@b.test\""))
        // startup hooks may fetch the settings in the background too: look at this path only
        assertTrue(server.requests.filter { it.path.startsWith("/public/api/config/app/common_config") }.all { it.method == "GET" })
    }

    @Test
    fun aRequestThatCannotConnectGivesTheLocalErrorCode() {
        // The server is closed while its address stays in the property, so the request cannot
        // connect.
        server.close()

        val result = NetworkManager.get<Any>("/v1/api/user/info")

        assertEquals(NetworkManager.ERROR_REQUEST_FAILED, result.error?.code)
        // A connection failure yields the local error code and also keeps the thrown exception.
        assertTrue(result.exception != null)
    }
}
