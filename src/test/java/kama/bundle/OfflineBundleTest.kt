/*
 * Checks that a web page started by bundle name rather than by URL is served from a built-in
 * offline bundle. The test first waits, with real sleeps, until KamaController reports its module
 * ready, then starts BizWebActivity through WebContainerFactory and reads the URL the WebView
 * loaded. It calls the WebView client's shouldInterceptRequest with a hand-built GET for that URL
 * and expects an HTML response from the bundle. Finally it looks for the bundle name in the script
 * the page's bridge host evaluated.
 */
package kama.bundle

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import backend.BackendServer
import com.pelneren.moss.business.web.impl.ui.bizweb.BizWebActivity
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import service.ServiceLocator
import webcontainer.WebContainerFactory

/** A page named by its bundle is served from the bundle the offline-bundle module finds. */
@RunWith(RobolectricTestRunner::class)
class OfflineBundleTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        System.setProperty(NetworkManager.SERVER_URL_PROPERTY, server.url)
    }

    @After
    fun tearDown() {
        System.clearProperty(NetworkManager.SERVER_URL_PROPERTY)
        server.close()
    }

    @Test
    fun aPageNamedByBundleLoadsFromTheBuiltInBundle() {
        val deadline = System.currentTimeMillis() + 10_000
        // current() may be null at first; comparing with true covers both null and a module that
        // is not ready, up to 10 seconds.
        while (KamaController.current()?.isReady != true) {
            check(System.currentTimeMillis() < deadline) { "bundle module not ready" }
            Thread.sleep(10)
        }
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        ServiceLocator.get(WebContainerFactory::class.java).startBizWebPage(
            host, title = "Mine", bundleName = "videoApp_android", subtitle = null, pageStyle = 0,
            statusBarTextType = "dark"
        )
        // Builds the page from the intent that startBizWebPage recorded on the host.
        val page = Robolectric.buildActivity(BizWebActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = page.fragment!!.binding!!.container.getChildAt(0) as WebView
        val loaded = shadowOf(webView).lastLoadedUrl
        // The loaded address is the server URL, /videoApp_android/index.html? and a query; the URL
        // itself is the failure message.
        assertTrue(loaded, loaded.startsWith("${server.url}/videoApp_android/index.html?"))

        // The WebView asks its client for the page: the built-in bundle answers.
        val response = shadowOf(webView).webViewClient.shouldInterceptRequest(webView, object : WebResourceRequest {
            // The request answers only what interception may read: the loaded address, a
            // main-frame GET with no headers, no redirect and no gesture.
            override fun getUrl(): Uri = Uri.parse(loaded)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders(): Map<String, String> = emptyMap()
        })!!
        // The bundle serves the page as HTML.
        assertEquals("text/html", response.mimeType)
        // The body holds the bundle's marker paragraph.
        assertTrue(response.data.reader().readText().contains("<p>videoApp_android</p>"))
        // The page's bridge host tells the page which bundle serves it.
        shadowOf(Looper.getMainLooper()).idle()
        // lastEvaluatedJavascript holds only the latest script, so the check expects the bundle
        // message to be the last one run.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"bundleName\":\"videoApp_android\""))
    }
}
