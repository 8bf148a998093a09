package app.router.handler

import android.content.Context
import android.net.Uri
import com.pelneren.moss.business.web.impl.ui.bizweb.BizWebActivity

/**
 * Handles host bizH5: a page of a web bundle (bundleName, entryPath, pageImmersive), such as the
 * account deletion page that account and security opens.
 */
class BizH5RouteHandler : RouteHandler {
    override fun handle(context: Context, uri: Uri): Boolean {
        if (uri.host != "bizH5") return false
        val bundleName = uri.getQueryParameter("bundleName") ?: return false
        BizWebActivity.start(
            context, "", bundleName, uri.getQueryParameter("entryPath"),
            uri.getQueryParameter("pageImmersive")?.toIntOrNull() ?: 0, "", "", "dark", bizParams = emptyMap()
        )
        return true
    }
}
