/*
 * Connects the creator page's WebView to its VideoCreateFragment host and coordinates the page's
 * startup. bind stores the host, registers an image picker, configures the WebView and adds its
 * root view, hands the page's JS bridges to the view model, then startInit shows a loading state
 * and arms a five-second timeout. Two queues hold work until a gate opens: pageInitTasks until
 * onPageInitFinish sets ready, and onReadyTasks until the timeout sets initFinished. An init
 * finish before the timeout cancels the timeout and drops its work. The remaining overrides send
 * native events to the page as JS calls on the view model's main-thread scope and ignore the
 * replies.
 */
package creator.webcontext

import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.mm.uniapp.webview.container.MMWebView
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateFragment
import com.pelneren.moss.common.util.ColorUtils
import creator.util.CreatorWebMonitor
import creator.viewmodel.CreatorViewModel
import app.common.util.MainHandler
import app.common.util.onDestroy
import app.generation.CreateType
import app.generation.ImageData
import app.generation.SettingOption
import app.paging.ContentState
import app.paging.LoadingState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import log.LogLevel
import log.Logger
import webview.bridge.JsCallback
import creator.jsb.CreateFinishBridge
import creator.jsb.CreatePageInitFinishBridge
import creator.jsb.DeleteDraftBridge
import creator.jsb.FreeTrialExpiredBridge
import creator.jsb.GetCreateInitParamBridge
import creator.jsb.HideCreatePanelBridge
import creator.jsb.SaveDraftBridge
import creator.jsb.ShowCreatePanelBridge
import creator.jsb.OptReferImageBridge
import creator.image.vm.CameraChangedData
import creator.image.vm.CreatePanelShowData
import app.creator.request.OnReferImageChangedResp
import creator.CreatorView
import webview.core.WebContainer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

/**
 * Web context delegate for the creator page.
 *
 * Attaches the creator WebView to its fragment host, registers the page's JS bridges and
 * forwards native events to the page.
 *
 * - [ready] is set once the page reports init finish ([onPageInitFinish]) and gates
 *   [runWhenPageReady].
 * - [initFinished] is set when the init timeout fires and gates [runWhenInitialized].
 */
class CreatePageWebContextDelegate : CreatorView {

    // ──────────────────────────── Constants ────────────────────────────

    companion object {
        /**
         * Log tag shared by every Logger call here, including those inside the nested
         * PageWebViewClient.
         */
        const val TAG = "CreatePageWebContextDelegate"
        /**
         * Delay in milliseconds (5 s) before initTimeoutTask opens the initFinished gate if the
         * page has not reported init finish.
         */
        private const val timeoutMillis = 5000L
    }

    // ──────────────────────────── Private Inner Classes ────────────────────────────

    /** Queued task for [runWhenInitialized] ([initFinished] gate). */
    private inner class InitQueuedTask(private val func: () -> Unit) : Runnable {
        /**
         * Removes itself after running. Removing during the forEach in markReadyAndRunTasks is
         * allowed because CopyOnWriteArrayList iterates over a snapshot, so every task queued at
         * drain time still runs once.
         */
        override fun run() {
            func()
            onReadyTasks.remove(this)
        }
    }

    /** Queued task for [runWhenPageReady] ([ready] gate). */
    private inner class ReadyQueuedTask(private val func: () -> Unit) : Runnable {
        /**
         * Removes itself from pageInitTasks after running. The drain in onPageInitFinish iterates
         * a snapshot, so the removal does not skip the next task.
         */
        override fun run() {
            func()
            pageInitTasks.remove(this)
        }
    }

    /**
     * JsCallback for fire-and-forget JS calls; the JS response is ignored.
     */
    private class AnyJsCallback : JsCallback<Any> {
        /**
         * No timeout action is attached, so nothing runs if the page never answers.
         */
        override var timeoutRunnable: Runnable? = null
        override val resultType: KClass<Any> = Any::class
        /**
         * Discards whatever the page returns.
         */
        override fun onResult(data: Any?) {}
    }

    /**
     * Logs load and SSL errors and then defers to the base WebViewClient handling. Every non-null
     * resource request is routed through the MMWebView's own interception.
     */
    private class PageWebViewClient(private val view: MMWebView) : WebViewClient() {
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            Logger.log(LogLevel.INFO, TAG) {
                "onReceivedError request:${request?.url} description:${error?.description} code:${error?.errorCode}}"
            }
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Only logs the failing URL; whether the load proceeds or is cancelled is left to the
            // superclass.
            Logger.log(LogLevel.INFO, TAG) { "onReceivedSslError error:${error?.url}}" }
            super.onReceivedSslError(view, handler, error)
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            // A null request returns null, which lets the WebView load the resource itself.
            if (request == null) {
                return null
            }
            // this.view is the MMWebView given to the constructor, not the WebView parameter that
            // shadows it. Its response, or null, is returned to the WebView.
            return this.view.shouldInterceptRequest2(request)
        }
    }

    // ──────────────────────────── Class-Level Fields ────────────────────────────

    private var delegateCallback: WebContainer? = null
    /**
     * Null until bind. While it is null, every call that goes through getViewModel is skipped.
     */
    private var container: VideoCreateFragment? = null
    /**
     * Set through setWebView; reading it earlier throws because it is lateinit.
     */
    private lateinit var webView: WebView
    /**
     * Assigned in attachWebView. doWhenInitFinish and doWhenInitFinishTimeout report through it,
     * so neither may run before bind.
     */
    private lateinit var webMonitor: CreatorWebMonitor
    /**
     * Opened by onPageInitFinish. It gates runWhenPageReady and is mirrored into the view model's
     * readyState.
     */
    private var ready: Boolean = false
    /**
     * Opened only by the init timeout. It stays false when the page reports init first, because
     * the timeout is then cancelled.
     */
    private var initFinished: Boolean = false
    private var imageChooserLauncher: ActivityResultLauncher<String>? = null
    /**
     * Callback of the chooser request in progress. The picker result is sent to it once, and then
     * the field is cleared.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Posted on the main handler by startInit and removed by onPageInitFinish. Holding one
     * instance is what lets removeCallbacks find it.
     */
    private val initTimeoutTask = Runnable { markReadyAndRunTasks() }
    /**
     * Work queued by runWhenInitialized. The timeout runs it, and onPageInitFinish clears it.
     */
    private val onReadyTasks = CopyOnWriteArrayList<Runnable>()
    /**
     * Work queued by runWhenPageReady and run by onPageInitFinish. The timeout leaves this queue
     * in place.
     */
    private val pageInitTasks = CopyOnWriteArrayList<Runnable>()

    // ──────────────────────────── Pass-Through Accessors ────────────────────────────

    override fun getWebView(): WebView = webView

    override fun setWebView(webView: WebView) {
        this.webView = webView
    }

    override fun getDelegateCallback() = delegateCallback

    override fun setDelegateCallback(delegateCallback: WebContainer?) {
        this.delegateCallback = delegateCallback
    }

    // ──────────────────────────── Init Coordination ────────────────────────────

    override fun runWhenInitialized(func: () -> Unit) {
        // Once initFinished is set, the function runs at once on the caller's thread. Otherwise it
        // is wrapped so that it removes itself from onReadyTasks after running.
        if (initFinished) {
            func.invoke()
        } else {
            onReadyTasks.add(InitQueuedTask(func))
        }
    }

    override fun runWhenPageReady(func: () -> Unit) {
        // Runs at once after onPageInitFinish has set ready; until then the function waits in
        // pageInitTasks.
        if (ready) {
            func.invoke()
        } else {
            pageInitTasks.add(ReadyQueuedTask(func))
        }
    }

    // ──────────────────────────── Registration ────────────────────────────

    override fun bind(container: VideoCreateFragment) {
        Logger.log(LogLevel.INFO, TAG) { "registerCreateWebContext" }
        // registerForActivityResult has to run before the host reaches STARTED, so bind must be
        // called early in the host's lifecycle. A cancelled pick delivers null to the page.
        this.container = container
        // Hands the picked image to the pending file chooser callback.
        imageChooserLauncher = container.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            filePathCallback?.onReceiveValue(uri?.let { arrayOf(it) })
            // Cleared after delivery, so the next onShowFileChooser starts from an empty slot.
            filePathCallback = null
        }
        // Must come before startInit, because attachWebView assigns webMonitor and the init
        // handlers queued by startInit use it.
        attachWebView(container)
        // Register Web -> Native bridges
        val bridges = listOf(
            GetCreateInitParamBridge(container.viewModel),
            HideCreatePanelBridge(container),
            ShowCreatePanelBridge(container),
            DeleteDraftBridge(),
            SaveDraftBridge(container.viewModel),
            CreateFinishBridge(container.viewModel, container),
            CreatePageInitFinishBridge(container),
            FreeTrialExpiredBridge(),
            OptReferImageBridge(container),
        )
        // The view model receives the bridge instances. Several of them hold the fragment or the
        // view model, so the page's calls can reach those objects.
        container.viewModel.sendJsbCalls(bridges)
        // Runs last, so the loading state and the timeout start only after the WebView and the
        // bridges are in place.
        startInit(container)
    }

    private fun attachWebView(container: VideoCreateFragment) {
        // createCreatorLauncher returns the monitor that later reports either init finished or
        // init timeout.
        webMonitor = container.viewModel.createCreatorLauncher(container)
        // The WebView comes from the fragment's webContainer and is handed back to the fragment
        // through setWebView.
        val webView = container.webContainer.getWebView()
        container.setWebView(webView)
        webView.webChromeClient = object : WebChromeClient() {
            // Page console output goes to Logger. Returning true marks the message as handled, so
            // WebChromeClient's default console logging is skipped.
            override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
                Logger.log(LogLevel.INFO, TAG) {
                    "onConsoleMessage message:${message?.message()} sourceId:${message?.sourceId() ?: ""} lineNumber:${message?.lineNumber()}"
                }
                return true
            }

            // Stores the page's callback and opens the GetContent picker for images. GetContent
            // yields at most one Uri, which bind wraps in a one-element array, or null on cancel.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                // Without a callback there is nothing to deliver to, so returning false tells
                // WebView that the chooser was not handled.
                if (filePathCallback == null) {
                    return false
                }
                this@CreatePageWebContextDelegate.filePathCallback = filePathCallback
                imageChooserLauncher?.launch("image/*")
                Logger.log(LogLevel.INFO, TAG) { "onShowFileChooser" }
                return true
            }
        }
        // Passes the same WebView, so shouldInterceptRequest can call its MMWebView-specific
        // interception.
        webView.webViewClient = PageWebViewClient(webView)
        webView.settings.displayZoomControls = false
        webView.setBackgroundColor(ColorUtils.getColor(container, R.color.sg))
        // Disable the overscroll effect.
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        // The container's root view, not the bare WebView, is added to fill webContentView. If
        // binding is null, nothing is added.
        container.binding?.webContentView?.addView(
            container.webContainer.getRootView(),
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Shows the loading state, arms the [timeoutMillis] init timeout and queues the
     * init-finish ([runWhenPageReady]) and timeout ([runWhenInitialized]) handlers.
     */
    private fun startInit(container: VideoCreateFragment) {
        // This loading state stays until doWhenInitFinish or doWhenInitFinishTimeout replaces it
        // with ContentState.
        container.viewModel.state.value = LoadingState(ColorUtils.getString(R.string.ds), dismissible = true)
        // Example: if the page reports init at 2 s, onPageInitFinish removes this callback and the
        // timeout never runs. If there is no report by 5 s, markReadyAndRunTasks runs the timeout
        // handler, and a later report still runs the init-finish handler.
        MainHandler.get().postDelayed(initTimeoutTask, timeoutMillis)
        // Without a bridge manager, neither handler nor the destroy hook is queued. The timeout
        // stays armed and then drains an empty queue.
        container.viewModel.bridgeManager?.let { bridgeManager ->
            runWhenPageReady { doWhenInitFinish(container) }
            // Queued in onReadyTasks; it is dropped unrun when the page reports init before the
            // timeout.
            runWhenInitialized { doWhenInitFinishTimeout(container) }
            // When the host is destroyed, the page is told onWebViewHidden; AnyJsCallback discards
            // the reply.
            container.onDestroy {
                bridgeManager.callJsWithCallBack("onWebViewHidden", null, AnyJsCallback())
            }
        }
    }

    /**
     * Clears the loading state and reports init finish. It then asks the view model for a
     * reference image and forwards a non-null one to the page through onReferImageChanged; a null
     * image sends nothing.
     */
    private fun doWhenInitFinish(container: VideoCreateFragment) {
        Logger.log(LogLevel.INFO, TAG) { "create page doWhenInitFinish" }
        container.viewModel.state.value = ContentState()
        webMonitor.reportInitFinished()
        container.viewModel.processReferImage(container) { image ->
            if (image != null) {
                Logger.log(LogLevel.INFO, TAG) { "processReferImage subject:$image" }
                onReferImageChanged(image)
            }
        }
    }

    /**
     * Clears the loading state and reports the timeout. The page stays not ready, so
     * runWhenPageReady work keeps waiting for a later init finish.
     */
    private fun doWhenInitFinishTimeout(container: VideoCreateFragment) {
        container.viewModel.state.value = ContentState()
        webMonitor.reportInitTimeout()
        Logger.log(LogLevel.INFO, TAG) { "doWhenInitFinishTimeout" }
    }

    // ──────────────────────────── Downward call bridges (Native -> Web) ────────────────────────────

    /**
     * Marks the page as ready, runs the queued page-ready tasks and cancels the init timeout.
     */
    override fun onPageInitFinish(creatorType: CreateType?) {
        // Runs on the host's main-thread lifecycle scope. If bind has not run, container is null
        // and nothing happens, so ready stays false.
        container?.lifecycleScope?.launch(Dispatchers.Main) {
            // A null type keeps the view model's current pageType.
            if (creatorType != null) {
                container?.viewModel?.pageType = creatorType
            }
            // ready is set before the queue runs, so a task that calls runWhenPageReady runs its
            // function at once instead of adding it to the queue being drained.
            setReady(true)
            pageInitTasks.forEach { task -> task.run() }
            // Cancelling the timeout and clearing onReadyTasks drop the queued timeout handler. If
            // the timeout has already fired, the queue is already empty.
            MainHandler.get().removeCallbacks(initTimeoutTask)
            onReadyTasks.clear()
        }
    }

    /**
     * Keeps the local flag and the view model's readyState in step. The readyState update is
     * skipped when container or readyState is null.
     */
    private fun setReady(ready: Boolean) {
        this.ready = ready
        container?.viewModel?.readyState?.value = ready
    }

    /**
     * Timeout path. It opens the initFinished gate before draining, so any runWhenInitialized call
     * made by a task runs immediately.
     */
    private fun markReadyAndRunTasks() {
        initFinished = true
        onReadyTasks.forEach { task -> task.run() }
    }

    /**
     * Sends the panel data to the page as onCreatePanelDidShow. It is skipped when there is no
     * container or no bridge manager, and the typed reply is discarded.
     */
    override fun onCreatePanelDidShow(data: CreatePanelShowData) {
        Logger.log(LogLevel.INFO, TAG) { "onCreatePanelDidShow data:${data}" }
        getViewModel()?.let { viewModel ->
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.bridgeManager?.callJsWithCallBack(
                    "onCreatePanelDidShow",
                    data,
                    object : JsCallback<CreatePanelShowData> {
                        override var timeoutRunnable: Runnable? = null
                        override val resultType: KClass<CreatePanelShowData> = CreatePanelShowData::class

                        override fun onResult(data: CreatePanelShowData?) {
                            CreatePanelShowNoOp.consume(data)
                        }
                    })
            }
        }
    }

    /**
     * Tells the page that the panel is hidden; the call carries no payload and discards the
     * JsonObject reply.
     */
    override fun onCreatePanelDidHide() {
        Logger.log(LogLevel.INFO, TAG) { "onCreatePanelDidHide" }
        getViewModel()?.let { viewModel ->
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.bridgeManager?.callJsWithCallBack(
                    "onCreatePanelDidHide",
                    null,
                    object : JsCallback<JsonObject> {
                        override var timeoutRunnable: Runnable? = null
                        override val resultType: KClass<JsonObject> = JsonObject::class

                        override fun onResult(data: JsonObject?) {
                            CreatePanelHideNoOp.consume(data)
                        }
                    })
            }
        }
    }

    /**
     * Sends the chosen SettingOption to the page on the view model's main scope; the reply goes to
     * a sink that ignores it.
     */
    override fun onSettingChanged(settingOption: SettingOption) {
        getViewModel()?.let { viewModel ->
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.bridgeManager?.callJsWithCallBack(
                    "onSettingChanged",
                    settingOption,
                    object : JsCallback<JsonObject> {
                        override var timeoutRunnable: Runnable? = null
                        override val resultType: KClass<JsonObject> = JsonObject::class

                        override fun onResult(data: JsonObject?) {
                            SettingChangedNoOp.consume(data)
                        }
                    })
            }
        }
    }

    /**
     * Asks the page to blur its focused element.
     */
    override fun onRequestBlur() {
        Logger.log(LogLevel.INFO, TAG) { "requestBlur" }
        getViewModel()?.let { viewModel ->
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.bridgeManager?.callJsWithCallBack(
                    "requestBlur",
                    null,
                    object : JsCallback<JsonObject> {
                        override var timeoutRunnable: Runnable? = null
                        override val resultType: KClass<JsonObject> = JsonObject::class

                        override fun onResult(data: JsonObject?) {
                            RequestBlurNoOp.consume(data)
                        }
                    })
            }
        }
    }

    /**
     * Asks the page to focus its input.
     */
    override fun onRequestFocus() {
        Logger.log(LogLevel.INFO, TAG) { "requestFocus" }
        getViewModel()?.let { viewModel ->
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.bridgeManager?.callJsWithCallBack(
                    "requestFocus",
                    null,
                    object : JsCallback<JsonObject> {
                        override var timeoutRunnable: Runnable? = null
                        override val resultType: KClass<JsonObject> = JsonObject::class

                        override fun onResult(data: JsonObject?) {
                            RequestFocusNoOp.consume(data)
                        }
                    })
            }
        }
    }

    /**
     * Sends the new reference image to the page; the JS result is ignored.
     */
    override fun onReferImageChanged(newImage: ImageData) {
        // Sends the image wrapped in OnReferImageChangedResp, while the callback's reply is typed
        // as ImageData and discarded. doWhenInitFinish also calls this.
        Logger.log(LogLevel.INFO, TAG) { "onReferImageChanged newImage:$newImage" }
        getViewModel()?.let { viewModel ->
            val resp = OnReferImageChangedResp(newImage)
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.bridgeManager?.callJsWithCallBack(
                    "onReferImageChanged",
                    resp,
                    object : JsCallback<ImageData> {
                        override var timeoutRunnable: Runnable? = null
                        override val resultType: KClass<ImageData> = ImageData::class

                        override fun onResult(data: ImageData?) {
                            ReferImageNoOp.consume(data)
                        }
                    })
            }
        }
    }

    /**
     * Every Native -> Web call here goes through this accessor; it returns null before bind.
     */
    private fun getViewModel(): CreatorViewModel? = container?.viewModel

    /**
     * Tells the page that the prompt was cleared; the call carries no payload.
     */
    override fun onPromptClear() {
        getViewModel()?.let { viewModel ->
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.bridgeManager?.callJsWithCallBack(
                    "onPromptClear",
                    null,
                    object : JsCallback<JsonObject> {
                        override var timeoutRunnable: Runnable? = null
                        override val resultType: KClass<JsonObject> = JsonObject::class

                        override fun onResult(data: JsonObject?) {
                            PromptClearNoOp.consume(data)
                        }
                    })
            }
        }
    }

    /**
     * Sends the camera data to the page as onCameraChanged; the reply, typed as CameraChangedData,
     * is discarded.
     */
    override fun onCameraChanged(data: CameraChangedData) {
        Logger.log(LogLevel.INFO, TAG) { "onCameraChanged data:${data}" }
        getViewModel()?.let { viewModel ->
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                viewModel.bridgeManager?.callJsWithCallBack(
                    "onCameraChanged",
                    data,
                    object : JsCallback<CameraChangedData> {
                        override var timeoutRunnable: Runnable? = null
                        override val resultType: KClass<CameraChangedData> = CameraChangedData::class

                        override fun onResult(data: CameraChangedData?) {
                            CameraChangedNoOp.consume(data)
                        }
                    })
            }
        }
    }

    /**
     * Each NoOp object gives one call's reply a named sink. consume ignores its argument and
     * returns Unit.
     */
    private object RequestFocusNoOp {
        @JvmStatic
        fun consume(data: Any?) = Unit
    }

    private object RequestBlurNoOp {
        @JvmStatic
        fun consume(data: Any?) = Unit
    }

    private object SettingChangedNoOp {
        @JvmStatic
        fun consume(data: Any?) = Unit
    }

    private object CreatePanelShowNoOp {
        @JvmStatic
        fun consume(data: Any?) = Unit
    }

    private object CreatePanelHideNoOp {
        @JvmStatic
        fun consume(data: Any?) = Unit
    }

    private object PromptClearNoOp {
        @JvmStatic
        fun consume(data: Any?) = Unit
    }

    private object CameraChangedNoOp {
        @JvmStatic
        fun consume(data: Any?) = Unit
    }

    /**
     * Sink for the onReferImageChanged reply, whatever ImageData it carries.
     */
    private object ReferImageNoOp {
        @JvmStatic
        fun consume(data: Any?) = Unit
    }

}
