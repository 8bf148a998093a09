/*
 * A WebView built on MMWebView that fixes its settings in init, passes each non-null resource
 * request to shouldInterceptRequest2, and shares touch gestures with its parent. From down to up
 * it keeps the parent from intercepting. It calls onKeyboardHide on a short tap or a vertical
 * drag, and lets the parent intercept once scrolling is clamped at a horizontal edge; touchable
 * false swallows touches after that bookkeeping has run.
 */
package com.pelneren.moss.business.web.impl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mm.uniapp.webview.container.MMWebView
import kotlin.math.abs

class BizWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle,
) : MMWebView(context, attrs, defStyleAttr) {
    companion object {
        const val TAG = "BizWebView"

        val emptyMap = mapOf<String, String>()
    }

    private var touching = false
    private var touchDownTime = 0L
    private var downRawY = 0f
    private var downRawX = 0f
    private var clampedX = false
    private val touchSlop by lazy {
        ViewConfiguration.get(context).scaledTouchSlop
    }

    init {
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
            builtInZoomControls = false
        }

        // This switch is static, so it turns remote debugging off for every WebView in the
        // process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false)

        settings.allowUniversalAccessFromFileURLs = false

        webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // A null request yields a null response, which tells the WebView to load the
                // resource itself.
                return request?.let { this@BizWebView.shouldInterceptRequest2(it) }
            }
        }
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        this.clampedX = clampedX
        // Once scrolling is clamped at a horizontal edge the parent may intercept again, so a
        // swipe past the page edge can reach the parent instead.
        requestDisallowInterceptTouchEvent(!clampedX)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // 立即阻止父布局拦截事件
                downRawY = event.rawY
                downRawX = event.rawX
                touching = true
                touchDownTime = System.currentTimeMillis()
                requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A press released or cancelled within 300 ms counts as a tap: down at 1000 and up
                // at 1250 calls onKeyboardHide, up at 1400 does not.
                if (touching && System.currentTimeMillis() - touchDownTime < 300) {
                    onKeyboardHide()
                }
                downRawX = 0f
                downRawY = 0f
                touching = false
                touchDownTime = 0L
                requestDisallowInterceptTouchEvent(false)
            }

            MotionEvent.ACTION_MOVE -> {
                if (touching) {
                    // Only vertical travel is measured; with a slop of 24 px, a move 30 px from
                    // the down point blocks parent interception and calls onKeyboardHide again on
                    // each further move event.
                    val distance = event.rawY - downRawY
                    if (abs(distance) > touchSlop) {
                        requestDisallowInterceptTouchEvent(true)
                        onKeyboardHide()
                    }
                }
            }
        }

        if (!touchable) {
            return true
        }

        return super.onTouchEvent(event)
    }

    var onKeyboardHide: () -> Unit = {}

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
    }

    /**
     * 为false时消费全部触摸事件，不再交给WebView处理
     */
    var touchable = true
}
