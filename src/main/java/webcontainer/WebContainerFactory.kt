package webcontainer

import webview.core.WebConfig
import webview.core.WebContainer
import android.content.Context
import androidx.fragment.app.Fragment
import app.bridge.AppBundle
import app.webbridge.WebBridgeHost
import com.mm.uniapp.webview.container.MMWebView
import webview.bridge.BridgeManager

/**
 * WebContainer 工厂接口
 */
interface WebContainerFactory {
    
    /**
     * 创建 MMWebView 实例
     * 
     * @param context 上下文
     * @return MMWebView 实例
     */
    fun createWebView(context: Context): MMWebView
    
    /**
     * 创建 WebContainer 实例
     * 
     * @param context 上下文
     * @param config WebView 配置，默认使用 [defaultConfig]
     * @param webViewFactory 自定义 WebView 工厂（可选）
     * @return WebContainer 实例
     */
    fun createWebContainer(
        context: Context, 
        config: WebConfig = defaultConfig(),
        webViewFactory: (() -> MMWebView)? = null
    ): WebContainer
    
    /**
     * 创建 Bridge 实例
     * 
     * @return WebBridgeHost 的默认实现
     */
    fun createBridge(): WebBridgeHost {
        // Each call builds a new bridge object with no bridge manager.
        return object : WebBridgeHost {
            /**
             * Callers must null-check before using the manager.
             */
            override val bridgeManager: BridgeManager? = null
            
            /**
             * This is mutable, so even this default bridge can hold and replace a bundle.
             */
            override var containerState: AppBundle? = null
        }
    }
    
    /**
     * 创建 Web 页面 Fragment，默认返回空 Fragment
     * 
     * @param title 标题
     * @param bundleName Bundle 名称
     * @param assetPath 资源路径
     * @param toolbarBgColor 工具栏背景色
     * @param toolbarTintColor 工具栏着色
     * @param statusBarTextType 状态栏文字类型
     * @param bizParams 业务参数
     * @return Fragment 实例
     */
    fun newFragment(
        title: String,
        bundleName: String,
        assetPath: String,
        subtitle: String? = null,
        pageStyle: Int,
        toolbarBgColor: String,
        toolbarTintColor: String,
        statusBarTextType: String,
        actionText: String? = null,
        bizParams: Map<String, String> = emptyMap()
    ): Fragment {
        // The default ignores every argument, so title, colors and bizParams have no effect unless
        // an implementation overrides this.
        return Fragment()
    }
    
    /**
     * defaultConfig() builds a new mutable user-agent set on each call. Adding to one caller's set
     * therefore never changes the default seen by another caller.
     */
    companion object {
        /**
         * 默认 WebConfig
         */
        fun defaultConfig(): WebConfig =
            WebConfig("hailuo", mutableSetOf<String>().apply { add("Hailuovideo/1.28.3 Language/en") })
    }
    
    /**
     * 跳转到 H5 页面
     * 
     * @param context 上下文
     * @param url H5 URL
     * @param title 标题
     * @param showBack 是否显示返回按钮
     */
    fun startWebPage(
        context: Context, 
        url: String, 
        title: String = "", 
        showBack: Boolean = false
    )
    
    /**
     * 跳转业务 Web 页面，默认实现为空
     * 
     * @param context 上下文
     * @param title 页面标题
     * @param bundleName Bundle 名称
     * @param toolbarBgColor 工具栏背景色
     * @param toolbarTintColor 工具栏着色
     * @param statusBarTextType 状态栏文字类型
     * @param showBack 是否显示返回按钮
     * @param bizParams 业务参数
     */
    fun startBizWebPage(
        context: Context, 
        title: String, 
        bundleName: String, 
        subtitle: String?,
        pageStyle: Int,
        toolbarBgColor: String = "",
        toolbarTintColor: String = "",
        statusBarTextType: String,
        actionText: String? = null,
        showBack: Boolean = false,
        bizParams: Map<String, String> = mutableMapOf()
    ) {
    }
}
