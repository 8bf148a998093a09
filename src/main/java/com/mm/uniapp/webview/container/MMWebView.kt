/*
 * Wraps the platform WebView so that every page load goes through a WebLoaderConfig and client
 * callbacks pass through fixed delegate objects. Construction applies the settings and installs
 * the two delegates on the superclass. Later calls to setWebViewClient or setWebChromeClient only
 * hand the client to those delegates. Each load stores its config, which shouldInterceptRequest2
 * passes with the request to the RequestManager that holds the added interceptors and callbacks. A
 * monitor set on the view is forwarded to both delegates.
 */
package com.mm.uniapp.webview.container

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.bridge.AppBundle
import app.bridge.AppHost
import delegate.WebChromeClientDelegate
import delegate.WebViewClientDelegate
import mime.Interceptor
import mime.RequestManager
import mime.UrlResolver
import mime.WebLoaderConfig
import monitor.WebMonitor
import useragent.ChromeVersions

@SuppressLint("SetJavaScriptEnabled")
open class MMWebView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Holds the config of the most recent load; loadUrlInternal overwrites it and
     * shouldInterceptRequest2 reads it, so interception uses the page loaded last, or null before
     * any load.
     */
    var webLoaderConfig: WebLoaderConfig? = null
    val requestManager: RequestManager by lazy { RequestManager() }
    /**
     * Created on first access, which attachDelegates triggers during construction.
     */
    private val webViewClientDelegate: WebViewClientDelegate by lazy { WebViewClientDelegate() }
    private val webChromeClientDelegate: WebChromeClientDelegate by lazy { WebChromeClientDelegate() }
    /**
     * Setting the monitor pushes it, including null, to both delegates before storing it.
     */
    var webMonitor: WebMonitor? = null
        set(value) {
            webViewClientDelegate.setMonitor(value)
            webChromeClientDelegate.setMonitor(value)
            field = value
        }

    init {
        configureSettings()
        attachDelegates()
    }

    fun addRequestCallback(func: (AppBundle) -> Unit) {
        requestManager.addCallback(func)
    }


    /**
     * Uses the config stored by the last load and returns null whenever RequestManager.intercept
     * returns null, which a WebViewClient can hand back to mean normal loading.
     */
    fun shouldInterceptRequest2(request: WebResourceRequest): WebResourceResponse? {
        return requestManager.intercept(webLoaderConfig, request)?.response()
    }

    fun loadWebLoaderConfig(webLoaderConfig: WebLoaderConfig) {
        // Headers come from the config itself; when it has none, loadUrlInternal sends an empty
        // map.
        loadUrlInternal(webLoaderConfig, webLoaderConfig.headers()?.toMap())
    }

    private fun loadUrlInternal(
        webLoaderConfig: WebLoaderConfig,
        additionalHttpHeaders: Map<String, String>? = null
    ) {
        // Stored before the load starts so requests made by the new page are intercepted with this
        // config.
        this.webLoaderConfig = webLoaderConfig
        // super.loadUrl is called directly because both loadUrl overrides here route back into
        // this method.
        super.loadUrl(
            UrlResolver.resolve(webLoaderConfig),
            additionalHttpHeaders ?: mapOf()
        )
    }

    fun addInterceptor(interceptor: Interceptor) {
        requestManager.addInterceptor(interceptor)
    }

    private fun attachDelegates() {
        // The superclass setters are needed because this class's own overrides only pass a client
        // into the delegates and would never install the delegates on the WebView.
        super.setWebViewClient(webViewClientDelegate)
        super.setWebChromeClient(webChromeClientDelegate)
    }

    private fun configureSettings() {
        settings.apply {
            javaScriptEnabled = true
            builtInZoomControls = true
            domStorageEnabled = true
            allowFileAccess = true
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            setSupportZoom(false)
            // builtInZoomControls is set twice in this block; the later false is the value that
            // stays.
            builtInZoomControls = false
        }
        // Remote debugging of web contents follows the host's debug flag; this static call applies
        // to all WebViews in the process.
        setWebContentsDebuggingEnabled(AppHost.config().isDebug())
        settings.allowUniversalAccessFromFileURLs = false
        val userAgent = settings.userAgentString
        // The Chrome version parsed from the default user agent is logged and saved only when
        // parsing gives a non-null result.
        val parse = ChromeVersions.parse(userAgent)
        if(parse!=null){
            AppHost.logger().d("MMWebView", "chromeVersion:$parse")
            ChromeVersions.save(parse)
        }
    }


    override fun loadUrl(url: String) {
        // Plain URL loads are wrapped in a config with no headers, so they also replace
        // webLoaderConfig.
        this.loadUrlInternal(WebLoaderConfig(url))
    }

    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        this.loadUrlInternal(WebLoaderConfig(url), additionalHttpHeaders)
    }



    override fun setWebChromeClient(client: WebChromeClient?) {
        // A caller's client never replaces the delegate installed on the WebView; the delegate is
        // given the client instead.
        webChromeClientDelegate.setClient(client)
    }

    override fun setWebViewClient(client: WebViewClient) {
        webViewClientDelegate.setClient(client)
    }

    companion object {
        const val TAG = "MMWebView"
    }
}
