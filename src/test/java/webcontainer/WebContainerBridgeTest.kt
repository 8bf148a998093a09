/*
 * Robolectric tests that run the web container's page bridge in both directions against a local
 * BackendServer. setUp starts a fresh server and points the app's network layer at it through a
 * system property, and tearDown undoes both and logs out. In the first test the page asks for the
 * user token and the test reads the answer from the JavaScript the bridge evaluates. In the
 * second, native code calls the page and the test answers that call as the page would. After each
 * bridge call the main looper is idled before the evaluated script is read.
 */
package webcontainer

import account.event.LogoutFrom
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.account.AccountManager
import app.module.DependencyModule
import backend.BackendServer
import com.google.gson.JsonObject
import network.manager.NetworkManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import service.ServiceLocator
import web.jsb.GetUserTokenBridge
import webview.bridge.JsCallback
import webview.bridge.WebViewBridge

/** Web container pages and the app talk over the page bridge, each way answered through a callback. */
@RunWith(RobolectricTestRunner::class)
class WebContainerBridgeTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        // Set before any request, so the app talks to this test's server and not to a configured
        // one.
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
    }

    @After
    fun tearDown() {
        // Clears the signed-in state, so the next test's login starts from a logged-out app.
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    @Test
    fun pageAsksForTheTokenAndGetsItThroughItsCallback() {
        var loggedIn = false
        AccountManager.getService(DependencyModule::class)!!.subscribe { loggedIn = true }
        // The test waits for both the subscription's event and the account manager's own state, so
        // the token read next is not null.
        waitFor { loggedIn && AccountManager.isLoggedIn() }
        val token = AccountManager.getUserCache().getToken()!!

        val factory = ServiceLocator.get(WebContainerFactory::class.java)
        val container = factory.createWebContainer(RuntimeEnvironment.getApplication())
        container.bridgeManager.register(GetUserTokenBridge())
        val pageUrl = "${server.url}/h5/mine.html"
        container.webView.loadUrl(pageUrl)
        val shadow = shadowOf(container.webView)
        assertEquals(pageUrl, shadow.lastLoadedUrl)

        val name = WebContainerFactory.defaultConfig().name
        val bridge = shadow.getJavascriptInterface(name) as WebViewBridge
        // The callbackId is the key the answer must echo, so the page can match it to its pending
        // call.
        bridge.callNative("""{"callbackId":"cb1","functionName":"getUserToken"}""")
        shadowOf(Looper.getMainLooper()).idle()

        val js = shadow.lastEvaluatedJavascript
        val prefix = "window.$name.onCallJsResult(JSON.stringify("
        check(js.startsWith(prefix)) { js }
        // Strips the script wrapper down to the JSON answer, e.g.
        // "window.N.onCallJsResult(JSON.stringify({...}))" becomes "{...}".
        val answer = JSONObject(js.removePrefix(prefix).removeSuffix("))"))
        assertEquals("cb1", answer.getString("callbackId"))
        assertEquals(0, answer.getInt("code"))
        assertEquals(token, answer.getJSONObject("data").getString("token"))
    }

    @Test
    fun pageAnswersANativeCallThroughTheCallback() {
        val container = ServiceLocator.get(WebContainerFactory::class.java)
            .createWebContainer(RuntimeEnvironment.getApplication())
        val shadow = shadowOf(container.webView)
        var answer: JsonObject? = null
        container.bridgeManager.callJsWithCallBack("refreshMyAssets", null, object : JsCallback<JsonObject> {
            override val resultType = JsonObject::class
            override var timeoutRunnable: Runnable? = null
            override fun onResult(result: JsonObject?) {
                answer = result
            }
        })
        shadowOf(Looper.getMainLooper()).idle()

        val name = WebContainerFactory.defaultConfig().name
        val call = JSONObject(shadow.lastEvaluatedJavascript.removePrefix("window.$name.callJs(JSON.stringify(").removeSuffix("))"))
        assertEquals("refreshMyAssets", call.getString("functionName"))
        val bridge = shadow.getJavascriptInterface(name) as WebViewBridge
        // Echoing the callbackId taken from the outgoing call lets the bridge find the pending
        // JsCallback; its data {"count":3} is parsed as the callback's resultType, JsonObject.
        bridge.onCallNativeResult("""{"callbackId":"${call.getString("callbackId")}","code":0,"data":{"count":3}}""")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(3, answer!!.get("count").asInt)
    }

    /**
     * Polls for up to 10 seconds, idling the main looper and sleeping 10 ms between checks; past
     * the deadline, check throws IllegalStateException "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
