package webcontainer

import webview.core.WebConfig
import webview.core.WebContainer
import webview.impl.WebContainerImpl
import android.content.Context
import com.mm.uniapp.webview.container.MMWebView
import service.ServiceBinding2

@ServiceBinding2(WebContainerFactory::class)
class DefaultWebContainerFactory : WebContainerFactory {
    
    /**
     * Overrides cannot redeclare defaults, so interface callers omitting config get
     * defaultConfig().
     */
    override fun createWebContainer(
        context: Context,
        config: WebConfig,
        webViewFactory: (() -> MMWebView)?
    ): WebContainer = WebContainerImpl(context, config, webViewFactory)
    
    override fun createWebView(context: Context) = MMWebView(context)
    
    /**
     * Empty body, so this opens no page.
     */
    override fun startWebPage(context: Context, url: String, title: String, showBack: Boolean) {
    }
}
