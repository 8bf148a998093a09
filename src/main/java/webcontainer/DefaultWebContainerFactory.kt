/*
 * Supplies the web layer's concrete pieces: new MMWebView instances, WebContainerImpl containers,
 * a WebContext bridge host, and entry points into BizWebActivity and BizWebFragment. Both start
 * methods end in BizWebActivity.start, while newFragment builds a WebPageParam itself and copes
 * with unparseable color strings. The class keeps no state between calls.
 */
package webcontainer

import webview.core.WebConfig
import webview.core.WebContainer
import webview.impl.WebContainerImpl
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import args.writeArgument
import com.pelneren.moss.business.web.impl.R
import com.pelneren.moss.business.web.impl.ui.bizweb.BizWebActivity
import com.pelneren.moss.business.web.impl.ui.bizweb.BizWebFragment
import com.pelneren.moss.common.util.ColorUtils
import web.page.WebPageParam
import app.webbridge.WebBridgeHost
import jsbridge.web.WebContext
import com.mm.uniapp.webview.container.MMWebView
import service.ServiceBinding2

@ServiceBinding2(WebContainerFactory::class)
class DefaultWebContainerFactory : WebContainerFactory {
    
    /**
     * A caller that goes through the interface and omits config gets
     * WebContainerFactory.defaultConfig() from the inherited default; webViewFactory reaches
     * WebContainerImpl as given, null included.
     */
    override fun createWebContainer(
        context: Context,
        config: WebConfig,
        webViewFactory: (() -> MMWebView)?
    ): WebContainer = WebContainerImpl(context, config, webViewFactory)
    
    /**
     * Builds a new MMWebView on each call; nothing is cached.
     */
    override fun createWebView(context: Context) = MMWebView(context)

    /** Each page's bridge host: it registers the common page bridges on the page's container. */
    override fun createBridge(): WebBridgeHost = WebContext()
    
    /** Opens the web address [url] in [BizWebActivity] under [title]. */
    override fun startWebPage(context: Context, url: String, title: String, showBack: Boolean) {
        // The presentation is fixed here: pageImmersive 0, empty toolbar colors, dark status-bar
        // text and no business parameters; url takes the place that startBizWebPage gives to
        // bundleName.
        BizWebActivity.start(
            context, title, url, pageImmersive = 0, toolbarBgColor = "", toolbarTintColor = "",
            statusBarTextType = "dark", bizParams = emptyMap()
        )
    }

    /** Opens [BizWebActivity]; the bundle name may be a page address. */
    override fun startBizWebPage(
        context: Context,
        title: String,
        bundleName: String,
        subtitle: String?,
        pageStyle: Int,
        toolbarBgColor: String,
        toolbarTintColor: String,
        statusBarTextType: String,
        actionText: String?,
        showBack: Boolean,
        bizParams: Map<String, String>
    ) {
        // The fourth argument is null; pageStyle, both colors, the status-bar text type and
        // bizParams pass through unchanged.
        BizWebActivity.start(
            context, title, bundleName, null, pageStyle, toolbarBgColor, toolbarTintColor,
            statusBarTextType, bizParams = bizParams
        )
    }

    /** A [BizWebFragment] over the same page parameters [BizWebActivity.start] writes. */
    override fun newFragment(
        title: String,
        bundleName: String,
        assetPath: String,
        subtitle: String?,
        pageStyle: Int,
        toolbarBgColor: String,
        toolbarTintColor: String,
        statusBarTextType: String,
        actionText: String?,
        bizParams: Map<String, String>
    ): Fragment {
        // Each color string goes through Color.parseColor, so "#FF0000" gives opaque red, while
        // any failure, such as an empty string or an unknown name, falls back to R.color.ng;
        // pageStyle becomes pageImmersive, bundleName becomes url and assetPath becomes entryPath.
        val param = WebPageParam(
            pageImmersive = pageStyle,
            title = title,
            url = bundleName,
            entryPath = assetPath,
            navbarBgColor = runCatching { Color.parseColor(toolbarBgColor) }.getOrElse { ColorUtils.getColor(R.color.ng) },
            navbarTintColor = runCatching { Color.parseColor(toolbarTintColor) }.getOrElse { ColorUtils.getColor(R.color.ng) },
            statusBarTextType = statusBarTextType,
            bizParams = bizParams
        )
        // The param is written into a new Bundle with writeArgument, and that bundle goes to
        // BizWebFragment.newInstance.
        return BizWebFragment.newInstance(Bundle().apply { writeArgument(param) })
    }
}
