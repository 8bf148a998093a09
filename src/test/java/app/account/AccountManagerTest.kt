/*
 * Runs AccountManager against a local backend server through anonymous login, token renewal on
 * 401, logout, and a registered login. Each test starts its own server, points NetworkManager at
 * it through a system property, and starts logged out with a listener that records login and
 * logout events as strings. Account work answers on the main looper, so the helpers loop over
 * idling that looper until a condition holds or 10 s pass. Login also starts wallet reads in the
 * background, and the helpers wait for the credit call so that this work does not run into the
 * next test.
 */
package app.account

import account.event.LoginFrom
import account.event.LogoutFrom
import account.listener.AccountListener
import account.model.UserBean
import android.os.Looper
import app.AppContext
import app.module.DependencyModule
import backend.BackendServer
import com.pelneren.moss.account.AccountApi
import network.manager.NetworkManager
import network.result.ApiResult
import network.result.isSuccess
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The account's jobs against the backend stand-in; the app's start-up has run AccountInitTask. */
@RunWith(RobolectricTestRunner::class)
class AccountManagerTest {

    private lateinit var server: BackendServer
    private val events = mutableListOf<String>()
    private val listener = object : AccountListener {
        override fun onLogin(loginFrom: LoginFrom, user: UserBean) {
            events += "login:$loginFrom:${user.userId}"
        }

        override fun onLogout(logoutFrom: LogoutFrom, user: UserBean) {
            events += "logout:$logoutFrom:${user.userId}"
        }
    }

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
        // The manager is one object for the whole test run: start each test logged out.
        AccountManager.logoutLocal(LogoutFrom.Manual)
        // The listener is added after the logout, so the reset itself leaves no event in the list.
        AccountManager.addListener(listener)
    }

    @After
    fun tearDown() {
        AccountManager.removeListener(listener)
        // Leave it logged out, or the next app start renews the token against no server.
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    @Test
    fun anonymousLoginStoresUserAndTokenAndTellsListeners() {
        val result = loginAnonymously()

        val user = result.data!!
        assertTrue(AccountManager.isLoggedIn())
        assertEquals(user.userId, AccountManager.currentUser()?.userId)
        assertEquals(user.token, AccountManager.getUserCache().getToken())
        // The server still accepts the stored token, so the token the client keeps is the one the
        // server issued.
        assertTrue(server.isLive(user.token!!))
        assertEquals(listOf("login:Anonymous:${user.userId}"), events)
        assertTrue(AppContext.info.isLogin())
        assertEquals(user.userId, AppContext.info.userId())
    }

    @Test
    fun requestCarriesTokenAndA401IsRenewedAndRetriedOnce() {
        val oldToken = loginAnonymously().data!!.token!!
        // Clearing the log after login leaves only the requests made by the call below.
        server.expireToken(oldToken)
        server.requests.clear()

        // getJsonRaw returns the response directly, so renewal and retry have finished by the time
        // it returns.
        val info = NetworkManager.getJsonRaw("/v1/api/user/info")

        assertEquals(200, info?.code)
        // What login starts on its own (the push heartbeat, the wallet's reads) is left out.
        val calls = server.requests.filter { it.path == "/v1/api/user/info" || it.path == "/v1/api/user/renewal" }.map { it.path to it.headers["token"] }
        val newToken = AccountManager.getUserCache().getToken()!!
        assertNotEquals(oldToken, newToken)
        // The expected order is a request with the old token that gets a 401, renewal sent with
        // the old token, then exactly one retry with the new token.
        assertEquals(
            listOf(
                "/v1/api/user/info" to oldToken,
                "/v1/api/user/renewal" to oldToken,
                "/v1/api/user/info" to newToken,
            ),
            calls,
        )
        assertTrue(server.isLive(newToken))
    }

    @Test
    fun logoutClearsTheUserAndTellsListeners() {
        val user = loginAnonymously().data!!
        // This drops the login event, so only the logout is checked.
        events.clear()
        var success: Boolean? = null

        AccountManager.checkLogout(LogoutFrom.Manual) { success = it }
        waitFor { success != null }

        assertEquals(true, success)
        assertFalse(AccountManager.isLoggedIn())
        assertNull(AccountManager.currentUser())
        assertNull(AccountManager.getUserCache().getToken())
        // The server revoked the token too, not just the client.
        assertFalse(server.isLive(user.token!!))
        assertEquals(listOf("logout:Manual:${user.userId}"), events)
        assertFalse(AppContext.info.isLogin())
        // The logout request was sent with the token held before logging out.
        assertEquals(user.token, server.requests.last { it.path == "/v1/api/user/logout" }.headers["token"])
    }

    @Test
    fun registeredLoginTellsListenersOnce() {
        var result: ApiResult<UserBean>? = null
        // AccountApi is called directly, so this login reaches the server without AccountManager
        // storing a user or firing a listener event.
        AccountApi.loginAnonymous { result = it }
        waitFor { result != null }
        // Marking the user registered and not anonymous makes onUserLogin handle it as a real
        // sign-in.
        val user = result!!.data!!.copy(isRegister = true, isAnonymous = false)

        AccountManager.onUserLogin(user, LoginFrom.Google)
        // The credit read is the last sign that login handling has run. Without it, the events
        // could be checked too early.
        waitFor { server.requests.any { it.path == "/v1/api/billing/credit" } }

        // One Google event and no Anonymous one shows that only onUserLogin reported a login.
        assertEquals(listOf("login:Google:${user.userId}"), events)
    }

    /** Logs in through the anonymous-login module that AccountManager registers by default. */
    private fun loginAnonymously(): ApiResult<UserBean> {
        var result: ApiResult<UserBean>? = null
        // The !! fails the test at once if no DependencyModule is registered.
        AccountManager.getService(DependencyModule::class)!!.subscribe { result = it }
        // Login also refreshes the wallet in the background (its last call reads the credit balance).
        waitFor { result != null && server.requests.any { it.path == "/v1/api/billing/credit" } }
        assertTrue(result.isSuccess())
        return result!!
    }

    /** The account calls do their work on background threads and answer on the main looper. */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Idling runs whatever is queued on the main looper, where account answers are posted.
            // The short sleep lets background threads make progress between rounds.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
