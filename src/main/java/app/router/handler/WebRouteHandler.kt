/*
 * Opens a page in the web container when a route's host is exactly web and its url parameter
 * passes isValidUrl.
 */
package app.router.handler

import android.content.Context
import android.net.Uri
import com.pelneren.moss.common.util.isValidUrl
import service.ServiceLocator
import webcontainer.WebContainerFactory

/**
 * WebView 路由处理
 *
 * 处理 host 为 web 的路由.
 */
class WebRouteHandler : RouteHandler {
    override fun handle(context: Context, uri: Uri): Boolean {
        if (uri.host == "web") {
            val url = uri.getQueryParameter("url") ?: return false
            val title = uri.getQueryParameter("title")
            if (url.isValidUrl()) {
                // 有效地址才打开
                ServiceLocator.getService(WebContainerFactory::class.java).startWebPage(
                    context = context,
                    url = url,
                    title = title ?: ""
                )
            }
            // Returns true even when the url fails validation, so such a link counts as handled
            // though nothing is opened.
            return true
        }
        return false
    }
}
