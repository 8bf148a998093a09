/*
 * Opens a business web page in BizWebActivity through WebContainerFactory and calls its native
 * bridge as the page would, passing JSON messages to callNative on the JavaScript interface
 * registered on the WebView. Answers are read back from the last script evaluated on the WebView,
 * which wraps a JSON result in a call to onCallJsResult. The test checks the token answer against
 * the user's cached token, a toast, the error for an unknown function, the download panel for a
 * batch download, and the detail page opened for a library video.
 */
package jsbridge.web

import account.event.LogoutFrom
import android.os.Looper
import android.webkit.WebView
import app.account.AccountManager
import app.module.DependencyModule
import backend.BackendServer
import com.pelneren.moss.business.web.impl.ui.bizweb.BizWebActivity
import network.manager.NetworkManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import app.detail.videomore.DetailVideoDownloadDialog
import app.video.more.VideoDetailArgs
import args.readArgument
import com.pelneren.moss.business.detail.impl.ui.detail.VideoDetailActivity
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import service.ServiceLocator
import webcontainer.WebContainerFactory
import webview.bridge.WebViewBridge

/** A business web page's common bridges, registered by the page's bridge host, answer the page. */
@RunWith(RobolectricTestRunner::class)
class WebContextTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
    }

    @After
    fun tearDown() {
        AccountManager.logoutLocal(LogoutFrom.Manual)
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    @Test
    fun pageBridgesAnswerTokenToastUnknownCallsAndBatchDownload() {
        var loggedIn = false
        AccountManager.getService(DependencyModule::class)!!.subscribe { loggedIn = true }
        // The token is read only after login completes, so it is the one the bridge must return.
        waitFor { loggedIn && AccountManager.isLoggedIn() }
        val token = AccountManager.getUserCache().getToken()!!

        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // This only records an intent on the host; the next line builds the web activity from it.
        ServiceLocator.get(WebContainerFactory::class.java).startBizWebPage(
            host, title = "Mine", bundleName = "${server.url}/h5/mine.html", subtitle = null, pageStyle = 0,
            statusBarTextType = "dark"
        )
        val activity = Robolectric.buildActivity(BizWebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The WebView is the first child of the fragment's container.
        val webView = activity.fragment!!.binding!!.container.getChildAt(0) as WebView
        // The interface is registered under the default config's name, which is also the script
        // object the answers are sent to.
        val name = WebContainerFactory.defaultConfig().name
        val bridge = shadowOf(webView).getJavascriptInterface(name) as WebViewBridge
        // Strips the fixed wrapper window.<name>.onCallJsResult(JSON.stringify( and the closing ))
        // to parse the JSON inside; with any other wrapper the text stays and JSONObject fails to
        // parse it.
        fun call(json: String): JSONObject {
            bridge.callNative(json)
            shadowOf(Looper.getMainLooper()).idle()
            val js = shadowOf(webView).lastEvaluatedJavascript
            return JSONObject(js.removePrefix("window.$name.onCallJsResult(JSON.stringify(").removeSuffix("))"))
        }

        val tokenAnswer = call("""{"callbackId":"c1","functionName":"getUserToken"}""")
        // The answer carries back the callbackId it was sent with.
        assertEquals("c1", tokenAnswer.getString("callbackId"))
        assertEquals(token, tokenAnswer.getJSONObject("data").getString("token"))

        // No answer is parsed for the toast; its effect is checked through ShadowToast.
        bridge.callNative("""{"callbackId":"c2","functionName":"toast","data":{"message":"Saved"}}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())

        val unknown = call("""{"callbackId":"c3","functionName":"noSuchBridge"}""")
        // An unknown function is answered with code -1 and a message that names it.
        assertEquals(-1, unknown.getInt("code"))
        assertEquals("no handler: noSuchBridge", unknown.getString("msg"))

        // The page's batch download opens the download panel for its videos.
        server.addVideo("v1", "first", "t1")
        bridge.callNative("""{"callbackId":"c4","functionName":"batchDownloadVideos","data":{"ids":["v1"]}}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is DetailVideoDownloadDialog })

        // The page opens a library video's detail page, by the creation's id.
        bridge.callNative("""{"callbackId":"c5","functionName":"openVideoDetail","data":{"source":"assets","videoInfo":{"videoId":"x","agentInfo":{"id":"v1"}}}}""")
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, started.component!!.className)
        // itemId is v1, the agentInfo id, not the videoId x.
        assertEquals("v1", started.extras!!.readArgument<VideoDetailArgs>()!!.itemId)
    }

    /**
     * Runs main-looper work and sleeps 10 ms per round until the condition holds; check fails with
     * "timed out" after 10 seconds.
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
