/*
 * Runs a creation page inside a pooled web container and connects it to a CreatorViewModel built
 * from the launching intent's parameters. Most host roles come from delegate objects.
 * onViewCreated wires them together: it binds the container, the router and the observers,
 * registers the fragment with the view model and reports page entry. EventBus handlers pass
 * selected images to the creator view or call into the page's JavaScript. Analytics events record
 * page show, duration and quit, and onDestroy reports page close and then closes the container.
 */
package com.pelneren.moss.business.creator.impl.create.ui

import app.analytics.Event
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import androidx.core.os.bundleOf
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.ColorUtils
import androidx.fragment.app.viewModels
import creator.CreatorHost
import creator.CreatorView
import databinding.FragmentVideoCreateBinding
import coroutine.AppDispatchers
import app.subscribe.EnabledFlag as UserEquityEvent
import event.EventModel
import fragment.params.FragmentEventParams
import app.ui.putEventParams
import app.ui.ViewModelHost
import app.paging.LoadFragment
import app.generation.CreateParam
import app.generation.CreateType
import app.generation.CreationExtras as ImageExtra
import app.generation.SelectImageParam
import image.frame.ImageFrame
import image.ImageSelectEvent
import app.creation.CreateFlow
import webview.bridge.BridgeManager
import webview.bridge.JsCallback
import kit.UriUtils
import kotlin.reflect.KClass
import kotlinx.coroutines.launch
import log.LogChannel
import log.Logger
import login.ActivityDelegate
import login.UserApi
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import service.ServiceLocator
import creator.viewmodel.CreatorViewModel
import app.webbridge.setActivityTagBundle
import app.webbridge.WebBridgeHost
import webview.core.WebContainer
import webcontext.BottomActionBinding
import creator.webcontext.CreatePageWebContextDelegate
import webcontainer.WebContainerFactory
import preload.PreloaderManager as WebContainerPool

/**
 * Each delegate is created once, when the fragment is constructed. The WebBridgeHost delegate
 * comes from the WebContainerFactory service, so that service must be registered in ServiceLocator
 * before any instance is made.
 */
class VideoCreateFragment : LoadFragment(),
    WebBridgeHost by ServiceLocator.get(WebContainerFactory::class.java).createBridge(),
    CreatorHost by BottomActionBinding(),
    ViewModelHost<EventModel> by FragmentEventParams(),
    CreatorView by CreatePageWebContextDelegate(),
    UserApi by ActivityDelegate() {
    companion object {
        const val TAG = "VideoCreateFragment"
        /**
         * Copies the create param and the extra param from the intent into arguments under the
         * same keys, so they survive fragment recreation. The event model is copied only when the
         * intent carries one. The tag gets a null id when createParam or its templateInfo is
         * missing.
         */
        fun create(intent: Intent): VideoCreateFragment {
            val videoCreateFragment = VideoCreateFragment()
            val createParam: CreateParam? = intent.getParcelableExtra("_key_create_param")
            videoCreateFragment.arguments = bundleOf(
                "_key_create_param" to createParam,
                "_key_create_extra_param" to intent.getParcelableExtra<Parcelable>("_key_create_extra_param"),
            ).also { bundle ->
                intent.getParcelableExtra<EventModel>("\$inspo_event_params_model_key")?.let {
                    bundle.putEventParams(it)
                }
                bundle.setActivityTagBundle(createParam?.templateId)
            }
            return videoCreateFragment
        }
    }
    /**
     * These are fixed flags. allowsBack answers allowsRotate and showNavBar answers
     * shouldIntercept, so both methods always return true.
     */
    override val isEventBusEnabled = true
    private val allowsBack = true
    private val showNavBar = true
    private val layoutRes = R.layout.fragment_video_create

    /**
     * Inflated without a parent on the first getErrorView call. The page background is set only if
     * the create_root_container view is found.
     */
    private val rootView by lazy {
        LayoutInflater.from(context).inflate(com.pelneren.moss.common.util.R.layout.layout_create_root, null).apply {
            findViewById<ViewGroup>(R.id.create_root_container)?.background =
                ColorUtils.getDrawable(R.drawable.bg_create_page)
        }
    }

    val createParam: CreateParam? by lazy {
        arguments?.getParcelable("_key_create_param")
    }

    /**
     * Falls back to CreateParam.empty() when arguments hold no create param, so the view model
     * never gets a null one. imageExtra may still be null.
     */
    override val viewModel: CreatorViewModel by viewModels {
        val createParam: CreateParam = this@VideoCreateFragment.createParam ?: CreateParam.empty()
        val imageExtra = arguments?.getParcelable<ImageExtra>("_key_create_extra_param")
        CreatorViewModel.Factory(createParam, imageExtra)
    }

    // Taken from the shared web container pool; its bridge is handed to the view model.
    val webContainer: WebContainer by lazy {
        // Reading webContainer also reads viewModel, so the view model is built first. The factory
        // lambda needs an attached context because it calls requireContext.
        val container = WebContainerPool.obtain("CreatorWebView")
            ?: ServiceLocator.get(WebContainerFactory::class.java).createWebContainer(requireContext())
        viewModel.bridgeManager = container.getBridgeManager()
        container
    }

    /**
     * Returns the fragment itself, so calls through creatorView reach the
     * CreatePageWebContextDelegate.
     */
    val creatorView: CreatorView
        get() = this

    override fun onTick() {
        super.onTick()
        Event(
            "page_view",
            mapOf(
                "function" to viewModel.pageType.value,
            )
        ).trackFragment(this)
    }

    override val binding: FragmentVideoCreateBinding?
        get() = super.binding as? FragmentVideoCreateBinding

    /**
     * Sends the delay value reported by the superclass as the page_duration duration.
     */
    override fun onDelay(delay: Long) {
        super.onDelay(delay)
        Event(
            "page_duration",
            mapOf(
                "function" to viewModel.pageType.value,
                "duration" to delay
            )
        ).trackFragment(this)
    }

    /**
     * Page close is reported and the bridge config released before the superclass teardown. The
     * web container is closed last.
     */
    override fun onDestroy() {
        Logger.info(LogChannel, TAG) { "VideoCreateActivity.onDestroy" }
        super.onDestroy()
        webContainer.close()
    }

    /**
     * Back first walks the web view's history. Only when there is no history does it log the quit
     * and return false, leaving the press unconsumed here.
     */
    fun handleBackPressed(): Boolean {
        Logger.info(LogChannel, TAG) { "onBackPressed:" + webView.canGoBack() }
        return if (webView.canGoBack()) {
            webView.goBack()
            true
        }else {
            trackQuitClick()
            false
        }
    }

    override fun shouldIntercept(): Boolean {
        return showNavBar && handleBackPressed()
    }

    /**
     * bindFragment gives the CreatorView delegate this fragment before attachChild runs.
     */
    fun initViews(view: View, bundle: Bundle?) {
        Logger.info(LogChannel, TAG) { "VideoCreateActivity.initViews" }
        viewModel.bindFragment(this)
        bind(this)
        binding?.let { bindPanelHost(this, it.panelContainer, viewModel) }
    }

    fun allowsRotate(): Boolean {
        return allowsBack
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    private fun trackQuitClick() {
        Event(
            "quit_click",
            mapOf(
                "function" to viewModel.pageType.value,
            )
        ).trackFragment(this)
    }

    /**
     * Using viewLifecycleOwner ties data-binding observers to the view, not to the fragment.
     */
    override fun createBinding(view: View): ViewBinding {
        return FragmentVideoCreateBinding.bind(view).apply {
            lifecycleOwner = viewLifecycleOwner
            executePendingBindings()
        }
    }

    override val errorView: View
        get() = rootView

    /**
     * Events are ignored when the fragment is not alive or the URL is empty. Local URIs are only
     * logged. Local and remote images both reach onReferImageChanged on the main dispatcher.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCreateImageChanged(event: ImageFrame) {
        if (!FragmentUtils.isAlive(this)) return
        if (event.newImage.url.isEmpty()) return
        lifecycleScope.launch(AppDispatchers.main()) {
            Logger.info(LogChannel, TAG) { "onShowImageSelectDialog:" + event }
            val uri = Uri.parse(event.newImage.url)
            val imageData = event.newImage
            if (UriUtils.isLocal(uri)) {
                Logger.debug(LogChannel, TAG) { "update refer image from local resource:" + uri }
            }
            creatorView.onReferImageChanged(imageData)
        }
    }

    /**
     * Returns early when there is no activity. Failed results are dropped. Successful data is
     * wrapped in an ImageFrame and routed through onCreateImageChanged, so the same alive and
     * empty-URL checks apply. The !! assumes a successful result always carries data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowImageSelectDialog(event: ImageSelectEvent) {
        run {
            Logger.info(LogChannel, TAG) { "onShowImageSelectDialog:" + event }
            val createFlow = ServiceLocator.get(CreateFlow::class.java)
            val selectImageParam = SelectImageParam(viewModel.pageType)
            val activity = activity ?: return@run
            createFlow.selectImage(selectImageParam, activity, null) { result ->
                if (!result.isSuccess) return@selectImage
                onCreateImageChanged(ImageFrame(result.data!!))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEquityRefreshed(event: UserEquityEvent) {
        Logger.info(LogChannel, TAG) { "onUserEquityRefreshed:" + event }
        if (FragmentUtils.isAlive(this)) {
            val jsBridge = bridge
            // Fire-and-forget: the page refreshes its pay info, the result is ignored.
            jsBridge?.callJsWithCallBack("refreshUserPayInfo", null, object : JsCallback<Any> {
                override var timeoutRunnable: Runnable? = null
                override val resultType: KClass<Any> = Any::class
                override fun onResult(result: Any?) {}
            })
        }
    }

    /**
     * Order matters here. Binding webContainer creates it and hands its bridge to the view model.
     * Only after that are the router and observers set up and the fragment added as a bridge host.
     * The bridge config is attached and entry reported next, and the superclass runs last.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        Logger.info(LogChannel, TAG) { "VideoCreateActivity.onViewCreated" }
        attachFragment(this)
        bindWebContainer(webContainer)
        bindRouter()
        super.onViewCreated(view, bundle)
        initViews(view, bundle)
        webView.let { it as? com.mm.uniapp.webview.container.MMWebView }?.loadWebLoaderConfig(viewModel.webViewParam.loaderConfig)
    }

    /**
     * Read from the view model on every access, so it reflects the bridge the view model currently
     * holds.
     */
    val bridge: BridgeManager?
        get() = viewModel.bridgeManager

    /**
     * Only A2I and AGENT_TEMPLATE get their own names. Every other CreateType reports
     * video_create_page.
     */
    fun getPageType(): String {
        return when(viewModel.pageType) {
            CreateType.A2I -> "image_create_page"
            CreateType.AGENT_TEMPLATE -> "agent_template_create_page"
            else -> "video_create_page"
        }
    }
}
