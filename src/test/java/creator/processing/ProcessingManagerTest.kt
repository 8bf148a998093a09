/*
 * Checks that the processing manager, used through its CreateConfig interface, picks up a task the
 * server already holds for the signed-in user. After prepare it should count one unread video
 * task. Its progress should show the finished page once the server's generation time passes.
 * markRead should clear the count both locally and on the server. The 1.5 s generation time and 1
 * s poll interval keep every wait well inside idleUntil's 15 s limit.
 */
package creator.processing

import account.event.LogoutFrom
import android.os.Looper
import app.account.AccountManager
import app.module.DependencyModule
import backend.BackendServer
import config.CreateConfig
import creator.config.ProcessingSummaryItem
import creator.config.ProcessingType
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The processing list (the create config) against the creation tasks on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProcessingManagerTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        // Starts logged out; the test then waits for the account service to report a login before
        // reading the user.
        AccountManager.logoutLocal(LogoutFrom.Manual)
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            // Throws IllegalStateException with "timed out" instead of spinning forever; each
            // round runs the main looper's due tasks without moving its clock.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun submittedTaskIsCountedWhileProcessingAndReportedDone() {
        var loggedIn = false
        AccountManager.getService(DependencyModule::class)!!.subscribe { loggedIn = true }
        idleUntil { loggedIn && AccountManager.isLoggedIn() }
        val userId = AccountManager.currentUser()!!.userId!!
        server.generationMillis = 1500
        server.pollSeconds = 1
        // The create page (a web page) submits a text-to-video task.
        val taskId = server.submitTask(userId, "a lighthouse at dusk")

        val config: CreateConfig = ProcessingManager
        config.prepare()
        idleUntil { config.unreadCount().value == 1 }
        // While the task processes, the first summary entry must equal
        // ProcessingSummaryItem(Video, 1, 0); the next wait expects its pageCount to become 1.
        assertEquals(ProcessingSummaryItem(ProcessingType.Video, 1, 0), config.taskProgress().value!!.first())

        // The poller keeps asking while the task processes, and sees it finish.
        idleUntil { config.taskProgress().value!!.first().pageCount == 1 }
        // The finished task shows up as the user's only asset, under the id submitTask returned.
        assertEquals(listOf(taskId), server.assetIds(userId))

        config.markRead()
        idleUntil { config.unreadCount().value == 0 }
        // The read flag reaches the server too: the single task stored for the user is marked
        // read.
        assertTrue(server.tasks(userId).single().read)
    }
}
