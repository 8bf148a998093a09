/*
 * Checks that after the home activity starts and an anonymous login succeeds, the push heartbeat
 * sent to the BackendServer carries the logged-in user's id and the current push token. The test
 * waits first for the token, then logs in, then waits for a heartbeat that has a user id.
 */
package push

import account.event.LogoutFrom
import account.model.UserBean
import android.os.Looper
import app.account.AccountManager
import app.module.DependencyModule
import backend.BackendServer
import com.pelneren.moss.business.home.impl.ui.HomeActivity
import network.manager.NetworkManager
import network.result.ApiResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The push heartbeat: after login the app posts its push token to the server. */
@RunWith(RobolectricTestRunner::class)
class PushHeartbeatTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        AccountManager.logoutLocal(LogoutFrom.Manual)
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    /**
     * Runs every task queued on the main looper right now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * waitFor polls done every 10 ms and idles the looper between polls; it fails naming what
     * after 20 s.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out: $what" }
            idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun afterLoginTheHeartbeatPostsThePushToken() {
        val app = RuntimeEnvironment.getApplication()
        // The activity is started from the app's launch intent, which lets startup obtain a push
        // token.
        Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        waitFor("push token") { FcmHelper.token.isNotEmpty() }

        var result: ApiResult<UserBean>? = null
        // The result is kept so the heartbeat's user id can be compared with the id the login
        // returned.
        AccountManager.getService(DependencyModule::class)!!.subscribe { result = it }
        // Heartbeats sent before login may carry an empty user id, so only one with an id counts.
        waitFor("heartbeat") { server.heartbeats.any { it.userId.isNotEmpty() } }

        val beat = server.heartbeats.first { it.userId.isNotEmpty() }
        assertEquals(result!!.data!!.userId, beat.userId)
        // The token sent must equal the helper's token at the end of the test.
        assertEquals(FcmHelper.token, beat.body.get("pushToken").asString)
    }
}
