/*
 * Checks the app settings service against a local BackendServer. A remote config set on the server
 * is fetched once the common_config cache is enabled. It is then read through the setting object,
 * with defaults for keys the server did not send, and cached in MMKV under UltronRepository.
 * Before each test the server is started and NetworkManager is pointed at it through a system
 * property; after each test the property is cleared and the server is closed.
 */
package app.settings

import backend.BackendServer
import cache.CacheRegistry
import com.tencent.mmkv.MMKV
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import service.ServiceLocator

@RunWith(RobolectricTestRunner::class)
class AppSettingServiceTest {
    private lateinit var server: BackendServer

    @Before
    fun start() {
        RuntimeEnvironment.getApplication()
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
    }

    @After
    fun stop() {
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    /**
     * Polls every 20 ms for up to 5 s, idling the main looper each round; it does not fail on
     * timeout, leaving that to the assertions.
     */
    private fun awaitFetch(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun remoteSettingsAreFetchedCachedAndReadWithDefaults() {
        val service = ServiceLocator.get(AppSettingService::class.java)
        val setting = service.setting
        // The server's config holds only these three keys, so every other setting read below must
        // come from a default.
        server.setAppConfig("""{"contactEmail":"help@local.test","subscribeFrequencyControl":5,"asgard_white_list":["a.B"]}""")

        // The '!!' fails the test if no cache is registered under common_config.
        CacheRegistry.getCache("common_config")!!.setEnabled(true)
        awaitFetch { setting.contactEmail == "help@local.test" }

        assertEquals("help@local.test", setting.contactEmail)
        assertEquals(5, setting.subscribeFrequencyControl)
        assertEquals(listOf("a.B"), setting.asgardWhiteList)
        // Keys the server did not send: the interface default, the provider, the annotation default.
        assertEquals(60, setting.purchaseTimeoutValue)
        assertEquals(listOf("mutil.OnlineDialog"), setting.checkClzList)
        assertEquals("", setting.serverVersion)
        // The fetched config is cached for the next start.
        assertTrue(MMKV.mmkvWithID("UltronRepository").decodeString("common_config")!!.contains("help@local.test"))
        // The server must have received a request whose path ends in the common_config path.
        assertTrue(server.requests.any { it.path.endsWith("/app/common_config") })
    }
}
