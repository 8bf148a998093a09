/*
 * Calls HomeRepo.fetchHomeTabs against a seeded BackendServer and checks both its result and the
 * homeTabs value it keeps. Once the server is closed, the fetch returns null while homeTabs still
 * holds the tabs from the earlier success.
 */
package feed.home.repo

import backend.BackendServer
import kotlinx.coroutines.runBlocking
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home feed's explore tabs come from the server and are kept for the next start. */
@RunWith(RobolectricTestRunner::class)
class HomeRepoTest {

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
    fun exploreTabsAreFetchedAndKeptWhenTheServerFails() = runBlocking {
        server.addTab("t1", "Trending now")
        server.addTab("t2", "Anime")

        // The result is nullable; a null here would make the assertion below fail on the
        // comparison, not on a crash.
        val tabs = HomeRepo.fetchHomeTabs()?.tabs

        assertEquals(listOf("t1" to "Trending now", "t2" to "Anime"), tabs?.map { it.tabId to it.tabName })
        // The kept copy equals what the fetch returned.
        assertEquals(tabs, HomeRepo.homeTabs?.tabs)

        // Closing the server makes the next request fail; teardown calls close again on the same
        // server.
        server.close()
        assertNull(HomeRepo.fetchHomeTabs())
        assertEquals(listOf("t1", "t2"), HomeRepo.homeTabs?.tabs?.map { it.tabId })
    }
}
