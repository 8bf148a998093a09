/*
 * Hosts a business web page in a fragment. It parses a WebPageParam from the fragment arguments,
 * gets a web container from a factory found through ServiceLocator, and loads a WebViewConfig
 * built from those parameters into the container's web view. Every property read from the
 * arguments is lazy and hangs off the single cached bizArgs, and the container is created on first
 * use, which happens during onViewCreated. EventBus events turn into JS calls through the
 * container's bridge manager, and page file-chooser requests go through an activity result
 * launcher. WebBridgeHost members are forwarded to one delegate and UserApi members to another.
 */
package com.pelneren.moss.business.web.impl.ui.bizweb

import webbinding.BizWebBinding
import androidx.viewbinding.ViewBinding
import webview.core.WebContainer
import app.bridge.AppBundle
import app.common.util.ApkInstaller
import app.common.util.DensityUtils
import app.common.util.clearActivityLightStatusBar
import app.common.util.onPause
import app.common.util.setActivityLightStatusBar
import app.common.util.setActivityStatusBarColor
import app.paging.BaseFragment
import app.subscribe.EnabledFlag
import app.ui.LoginConfig
import app.webbridge.WebBridgeHost
import com.mm.uniapp.webview.container.MMWebView
import com.pelneren.moss.business.web.impl.R
import com.pelneren.moss.common.ui.activity.BaseActivity
import com.pelneren.moss.common.util.getStatusBarHeight
import com.pelneren.moss.common.util.tryOrNull
import com.pelneren.moss.common.util.FragmentUtils
import androidx.core.view.updatePadding
import args.readArgument
import app.video.event.VideoDeleteEvent
import events.VideoFavoriteEvent
import login.ActivityDelegate
import login.UserApi
import mime.WebSource
import mime.WebViewConfig
import network.manager.NetworkManager
import ui.dialog.BaseDialogFragment
import web.page.WebPageParam
import webcontainer.WebContainerFactory
import webview.bridge.BridgeManager
import webview.bridge.JsCallback
import service.ServiceLocator
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.reflect.KClass

/**
 * 业务 Web Fragment
 *
 * 基于 BaseFragment 体系
 */
class BizWebFragment : BaseFragment(), WebBridgeHost, UserApi {

    override fun getLayoutId(): Int = R.layout.moss_business_web_impl_fragment_biz_web

    override val isWindowBindingEnabled: Boolean = true

    override val isEventBusEnabled = true

    override val binding: BizWebBinding?
        get() = super.binding as? BizWebBinding

    /**
     * Created when the fragment is constructed, not when the view is created; it backs the
     * WebBridgeHost members forwarded near the end of the class.
     */
    private val delegate: WebBridgeHost = ServiceLocator.getService(WebContainerFactory::class.java).createBridge()

    override fun BaseFragment.bindWebContainer(webContainer: WebContainer) {
        // with(delegate) brings the delegate's member extension into scope, so the delegate's own
        // bindWebContainer runs with this fragment as receiver.
        with(delegate) { this@bindWebContainer.bindWebContainer(webContainer) }
    }

    /**
     * Parsed once on first access and then cached; it is null when the arguments are absent or
     * cannot be read, and every value below then falls back to its default.
     */
    val bizArgs: WebPageParam? by lazy { readBizArgs() }

    /**
     * Defaults when bizArgs is null: empty strings for the bundle name, entry path and title,
     * "dark" for the status bar text, 0 for the animation, false for both buttons, and null for
     * the colours.
     */
    val bundleName: String by lazy { readBundleName() }
    val entryPath: String by lazy { readEntryPath() }
    val title: String by lazy { readTitle() }
    val statusBarTextType: String by lazy { readStatusBarTextType() }
    /**
     * Taken from the pageImmersive field of the parameters.
     */
    val activityAnimation: Int by lazy { readActivityAnimation() }
    val showBack: Boolean by lazy { readShowBack() }
    val showHome: Boolean by lazy { readShowHome() }
    val navbarBgColor: Int? by lazy { readNavbarBgColor() }
    val navbarTintColor: Int? by lazy { readNavbarTintColor() }

    /**
     * Lazy so only one container is ever created; creation calls requireContext, so the first
     * access must happen while the fragment is attached.
     */
    private val webContainer: WebContainer by lazy { createWebContainer() }

    private fun getWebView(): WebView = webContainer.getWebView()

    private val webViewConfig: WebViewConfig by lazy { buildWebViewConfig() }

    // 解析失败时返回 null
    private fun readBizArgs(): WebPageParam? = tryOrNull { arguments?.readArgument<WebPageParam>()!! }

    /**
     * The bundle name comes from the url field of the parameters.
     */
    private fun readBundleName(): String = bizArgs?.url ?: ""

    private fun readEntryPath(): String = bizArgs?.entryPath ?: ""

    private fun readTitle(): String = bizArgs?.title ?: ""

    private fun readStatusBarTextType(): String = bizArgs?.statusBarTextType ?: "dark"

    private fun readActivityAnimation(): Int = bizArgs?.pageImmersive ?: 0

    private fun readShowBack(): Boolean = bizArgs?.showBack ?: false

    private fun readShowHome(): Boolean = bizArgs?.showHome ?: false

    private fun readNavbarBgColor(): Int? = bizArgs?.navbarBgColor

    private fun readNavbarTintColor(): Int? = bizArgs?.navbarTintColor

    fun getContainerBridgeManager(): BridgeManager = webContainer.getBridgeManager()

    private fun createWebContainer(): WebContainer = ServiceLocator.getService(WebContainerFactory::class.java).createWebContainer(requireContext())

    /**
     * An empty bundle name finishes the host activity, but a config is still built and returned;
     * an empty entry path falls back to "index.html", and both domain arguments receive
     * NetworkManager.domain.
     */
    private fun buildWebViewConfig(): WebViewConfig {
        if (bundleName.isEmpty()) {
            activity?.finish()
        }
        return WebViewConfig(
            webSource = WebSource(
                bundleName = bundleName,
                entryPath = entryPath.ifEmpty { "index.html" },
                NetworkManager.domain, NetworkManager.domain
            ),
            bizParams = mutableMapOf<String, String>().apply {
                // The measured status bar height in px is converted to dp for the page. Example:
                // 96 px at density 3 gives about 32. Without a context, 44 dp is converted to px
                // and back, so roughly 44 is sent.
                put(
                    "statusBarHeight",
                    DensityUtils.pxToDp(
                        context?.let { getStatusBarHeight(it) }
                            ?: DensityUtils.dpToPx(44)
                    ).toString()
                )
                // Caller parameters are copied after the computed entry, so a caller key named
                // statusBarHeight replaces it; each value is stored as its toString() text.
                bizArgs?.bizParams?.forEach { (k, v) -> put(k, v.toString()) }
            }
        )
    }

    // 文件选择结果回调
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Stays null until onViewCreated registers it, so a file request before then is accepted but
     * no picker is launched.
     */
    private var imageChooser: ActivityResultLauncher<String>? = null

    /**
     * These handlers run on the main thread. They return early when the fragment is not alive,
     * because getContainerBridgeManager touches the lazy container. Each one calls a page function
     * with a callback that ignores the result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserSubInfoEvent(event: EnabledFlag) {
        if (!FragmentUtils.isAlive(this)) return
        val bm = getContainerBridgeManager()
        bm.callJsWithCallBack("refreshUserPayInfo", null, UserPayInfoCallback())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoDeleteEvent(event: VideoDeleteEvent) {
        if (!FragmentUtils.isAlive(this)) return
        val bm = getContainerBridgeManager()
        // Deleting a video and marking a favourite both ask the page to run the same
        // refreshMyAssets function.
        bm.callJsWithCallBack("refreshMyAssets", null, MyAssetsDeleteCallback())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoFavoriteEvent(event: VideoFavoriteEvent) {
        if (!FragmentUtils.isAlive(this)) return
        val bm = getContainerBridgeManager()
        bm.callJsWithCallBack("refreshMyAssets", null, MyAssetsFavoriteCallback())
    }

    @Suppress("NewApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The launcher is registered here, before the fragment is started, as the Activity Result
        // API requires.
        imageChooser =
            registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> onFileChosen(uri) }
        // 状态栏颜色处理
        val navbarBg = navbarBgColor
        // The status bar colour is changed only when the caller supplied a navbar background
        // colour.
        if (navbarBg != null) {
            // 如果配置了导航栏颜色，设置Activity状态栏颜色
            activity?.setActivityStatusBarColor(true, navbarBg)
        }

        // The router is bound before the base setup runs. bindWebContainer comes afterwards, and
        // it is the first access that creates the container.
        bindRouter()
        super.onViewCreated(view, savedInstanceState)
        bindWebContainer(webContainer)
    }

    @Suppress("NewApi")
    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)

        // By this point the container was already created in onViewCreated; a missing argument set
        // only finishes the activity.
        if (bizArgs == null) {
            exitFragment()
            return
        }
        // 状态栏文字颜色处理
        val textType = statusBarTextType
        // Only "dark" sets light status bar mode; every other value, including "light" or a
        // misspelling, clears it.
        if (textType == "dark") {
            activity?.setActivityLightStatusBar()
        } else {
            // "light" 或默认情况下，清除状态栏深色
            activity?.clearActivityLightStatusBar()
        }

        // When the binding or its container is null, the page is never attached or loaded, but the
        // pause and keyboard hooks below are still registered.
        binding?.container?.let { container ->
            // page view
            container.addView(
                webContainer.getRootView(), FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )

            val webView: MMWebView = webContainer.getWebView()
            // This replaces any chrome client the container installed, so only the file chooser
            // behaviour defined here remains.
            webView.webChromeClient = object : WebChromeClient() {
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    // Returning false tells the WebView no chooser was shown; returning true
                    // commits this fragment to answering the stored callback later in
                    // onFileChosen.
                    filePathCallback ?: return false
                    this@BizWebFragment.filePathCallback = filePathCallback
                    // The picker is limited to images whatever the page requested in
                    // fileChooserParams; a second request before an answer overwrites the stored
                    // callback.
                    imageChooser?.launch("image/*")
                    return true
                }
            }
            webView.webViewClient = BizWebViewClient(webView)
            webView.settings.displayZoomControls = false
            // load
            webView.loadWebLoaderConfig(webViewConfig.loaderConfig)
        }
        // onPause
        val bridgeManager = webContainer.getBridgeManager()
        // Each pause tells the page it was hidden; the reply is ignored by WebViewHiddenCallback.
        onPause {
            bridgeManager.callJsWithCallBack(
                "onWebViewHidden", null, WebViewHiddenCallback()
            )
        }
        // Top padding equals the bar height while the keyboard is hidden and drops to 0 while it
        // is shown.
        doOnKeyboardHidden {
            applyStatusBarPadding()
        }
        doOnKeyboardShown {
            clearStatusBarPadding()
        }
    }

    private fun applyStatusBarPadding() {
        binding?.container?.let {
            it.updatePadding(top = viewModel.barHeight)
        }
    }

    private fun clearStatusBarPadding() {
        binding?.container?.let {
            it.updatePadding(top = 0)
        }
    }

    private fun onFileChosen(uri: Uri?) {
        // A cancelled pick still answers the page, sending null. The callback
        // is then cleared so it is never answered twice.
        filePathCallback?.onReceiveValue(uri?.let { arrayOf(it) })
        filePathCallback = null
    }

    override fun onDestroy() {
        // The container is closed before the base class tears down.
        this.webContainer.close()
        super.onDestroy()
    }

    // ==================== 交互方法 ====================

    /**
     * 返回操作
     */
    fun popBack() {
        activity?.finish()
    }

    /**
     * 返回首页
     */
    fun goHome() {
        // The main screen is launched with an empty completion block; nothing happens without a
        // context.
        context?.let { ApkInstaller.launchMain(it) {} }
    }

    /**
     * 退出Fragment
     */
    fun exitFragment() {
        activity?.finish()
    }


    /**
     * This and the three callbacks below accept any result type and discard it; timeoutRunnable
     * starts as null.
     */
    class WebViewHiddenCallback : JsCallback<Any> {

        override var timeoutRunnable: Runnable? = null

        override val resultType: KClass<Any> = Any::class

        override fun onResult(data: Any?) {

        }
    }

    class UserPayInfoCallback : JsCallback<Any> {

        override var timeoutRunnable: Runnable? = null

        override val resultType: KClass<Any> = Any::class

        override fun onResult(data: Any?) {

        }
    }

    class MyAssetsDeleteCallback : JsCallback<Any> {

        override var timeoutRunnable: Runnable? = null

        override val resultType: KClass<Any> = Any::class

        override fun onResult(data: Any?) {

        }
    }

    class MyAssetsFavoriteCallback : JsCallback<Any> {

        override var timeoutRunnable: Runnable? = null

        override val resultType: KClass<Any> = Any::class

        override fun onResult(data: Any?) {

        }
    }


    /**
     * These WebBridgeHost members read and write straight through to the delegate, so
     * containerState is held by the delegate, not by this fragment.
     */
    override fun getExtraHeaders(): Map<String, String> {
        return delegate.getExtraHeaders()
    }

    override val bridgeManager: BridgeManager?
        get() = delegate.bridgeManager

    override var containerState: AppBundle?
        get() = delegate.containerState
        set(state) {
        delegate.containerState = state
    }

    override val extraParams: Map<String, String>
        get() = delegate.extraParams

    override fun BaseFragment.bindBridgeManager(bridgeManager: BridgeManager) {
        with(delegate) { this@bindBridgeManager.bindBridgeManager(bridgeManager) }
    }

    // 原生代理
    private val nativeDelegate = ActivityDelegate()

    /**
     * Native host duties (activity attach, dialog listeners, router, host context, login checks)
     * are forwarded to nativeDelegate in the same with() style.
     */
    override fun BaseActivity.attachActivity() {
        with(nativeDelegate) { this@attachActivity.attachActivity() }
    }

    /**
     * Back presses first walk the page history; false is returned only when there is no history
     * left, so the caller handles the press.
     */
    override fun shouldIntercept(): Boolean {
        if (getWebView().canGoBack()) {
            getWebView().goBack()
            return true
        }
        return false
    }

    override fun BaseDialogFragment.registerListener() {
        with(nativeDelegate) { this@registerListener.registerListener() }
    }

    override fun createBinding(view: View): ViewBinding {
        // The binding gets a reference to this fragment before it is returned.
        val binding = BizWebBinding.bind(view)
        binding.setFragment(this)
        return binding
    }

    override fun getHostContext(): Context {
        return nativeDelegate.getHostContext()
    }

    override fun BaseFragment.bindRouter() {
        with(nativeDelegate) { this@bindRouter.bindRouter() }
    }

    override fun checkLogin(
        config: LoginConfig?,
        from: String?,
        action: (Boolean) -> Unit
    ) {
        nativeDelegate.checkLogin(config, from, action)
    }

    /**
     * Key names for the arguments bundle; this class reads its parameters through readArgument on
     * the bundle.
     */
    companion object {
        const val ARGUMENTS_KEY = "ARGUMENTS_KEY"

        const val TITLE_PARAM_KEY = "TITLE_PARAM_KEY"
        const val BUNDLE_NAME_KEY = "BUNDLE_NAME_KEY"
        const val ENTRY_PATH_KEY = "ENTRY_PATH_KEY"
        const val ASSET_PATH_KEY = "ASSET_PATH_KEY"

        const val PAGE_IMMERSIVE = "PAGE_IMMERSIVE"

        const val NAVBAR_BG_COLOR_KEY = "NAVBAR_BG_COLOR_KEY"
        const val NAVBAR_TINT_COLOR_KEY = "NAVBAR_TINT_COLOR_KEY"
        const val STATUS_BAR_TEXT_TYPE = "STATUS_BAR_TEXT_TYPE"
        const val SHOW_BACK = "SHOW_BACK"
        const val SHOW_HOME = "SHOW_HOME"
        const val ACTIVITY_ANIMATION = "ACTIVITY_ANIMATION"
        /**
         * The given bundle is attached unchanged; a null bundle leads to bizArgs being null and
         * the activity finishing in onViewCreated2.
         */
        fun newInstance(arguments: Bundle?) = BizWebFragment().apply {
            this.arguments = arguments
        }
    }
}
