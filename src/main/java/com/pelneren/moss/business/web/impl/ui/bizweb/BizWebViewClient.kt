package com.pelneren.moss.business.web.impl.ui.bizweb

import android.webkit.WebViewClient
import com.mm.uniapp.webview.container.MMWebView

/** The business web page's view client; MMWebView wraps it in its own delegate. */
class BizWebViewClient(val webView: MMWebView) : WebViewClient()
