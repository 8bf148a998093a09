/*
 * A Robolectric test that asks the WebContainerFactory from the ServiceLocator to start the
 * business web page from a plain host activity, then checks that the started intent targets
 * BizWebActivity. It builds that activity from the same intent and reads, through the WebView
 * shadow, the URL its WebView last loaded. The local BackendServer supplies the page's base URL;
 * its address reaches the network layer through a system property set in setUp and cleared in
 * tearDown.
 */
package com.pelneren.moss.business.web.impl.ui.bizweb

import android.os.Looper
import android.webkit.WebView
import backend.BackendServer
import network.manager.NetworkManager
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import service.ServiceLocator
import webcontainer.WebContainerFactory

/** The business web page opens in its own activity and loads the page it was started with. */
@RunWith(RobolectricTestRunner::class)
class BizWebPageTest {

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
    fun startingTheBusinessPageShowsItInAWebContainerThatLoadedTheUrl() {
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // bundleName is given a full URL, which the started page is expected to load.
        val pageUrl = "${server.url}/h5/mine.html"
        ServiceLocator.get(WebContainerFactory::class.java).startBizWebPage(
            host, title = "Mine", bundleName = pageUrl, subtitle = null, pageStyle = 0,
            statusBarTextType = "dark"
        )
        val intent = shadowOf(host).nextStartedActivity
        assertTrue(intent.component!!.className == BizWebActivity::class.java.name)

        val activity = Robolectric.buildActivity(BizWebActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val container = activity.fragment!!.binding!!.container
        // The WebView must be the container's first child.
        val webView = container.getChildAt(0) as WebView
        val loaded = shadowOf(webView).lastLoadedUrl
        // Only the prefix ending in "?" is checked, since the loaded URL carries query parameters
        // after pageUrl. On failure the message shows the actual URL.
        assertTrue(loaded, loaded.startsWith("$pageUrl?"))
    }
}
