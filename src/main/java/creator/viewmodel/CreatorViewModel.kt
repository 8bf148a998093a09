/*
 * Backs a web-based creation page. It derives the WebView setup (entry file, domain and query
 * parameters plus status bar height) from the initial CreateParam, and it holds the LiveData that
 * the page and the fragment share. It passes every BridgeApi image and face call on to a
 * BaseImageOptionImpl. Until bridgeManager is assigned, sendJsbCalls registers nothing and
 * callJsOnMain sends no call. processReferImage uses up the pending reference image once, waits
 * for disclaimer agreement, and may run face detection before it passes the image on.
 */
package creator.viewmodel

import app.common.util.DensityUtils as DimenUtils
import app.generation.CreateParam
import app.generation.TemplateInfo
import app.generation.TemplateInfoParser
import app.generation.CreateType
import app.generation.ImageData
import app.generation.CreationExtras as ReferImageHolder
import app.generation.SettingOption
import app.generation.BrariTorParam
import app.creator.request.CameraOption
import app.paging.StateViewModel
import app.AppContext
import coroutine.AppDispatchers
import com.pelneren.moss.business.creator.impl.create.ui.VideoCreateFragment as CreateFragment
import com.pelneren.moss.common.util.getStatusBarHeight
import com.pelneren.moss.common.util.isNotNullOrEmpty
import creator.motion.template.CreatorType
import creator.state.ErrorType
import creator.util.CreatorWebMonitor
import creator.util.awaitDisclaimerAgreement
import mime.WebSource
import mime.WebViewConfig
import network.manager.NetworkManager
import webview.bridge.BridgeHandler
import webview.bridge.BridgeManager
import webview.bridge.JsCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import android.content.Context
import android.net.Uri
import kotlinx.coroutines.launch
import app.generation.CreateStepHandler
import creator.image.vm.BaseImageOptionImpl
import creator.image.vm.BridgeApi
import kotlin.reflect.KClass
import kotlin.reflect.typeOf
import image.frame.ImageFrame
import org.greenrobot.eventbus.EventBus

class CreatorViewModel(
    initCreateParam: CreateParam,
    referImage: ReferImageHolder?
 ) : StateViewModel(), BridgeApi {

    /**
     * Assigned from outside, and null until then. Both JS-bridge helpers below check it with a
     * safe call at the time they run.
     */
    var bridgeManager: BridgeManager? = null
    private val bridgeHandler = BaseImageOptionImpl()

    val createParam: CreateParam = initCreateParam
    private val referImage: ReferImageHolder? = referImage

    /**
     * Relies on declaration order: createParam is declared above, so buildPageUrl sees it already
     * set. Each query parameter of the built URL becomes an entry in bizParams, and a missing
     * value becomes "". For example, page=p&templateID=t gives {page=p, templateID=t,
     * statusBarHeight=…}. If the status bar height is 0 or below, the value used is dpToPx(44),
     * which is then converted back to dp.
     */
    val webViewParam: WebViewConfig = WebViewConfig(
        webSource = WebSource(
            bundleName = "videoApp_android",
            entryPath = getHtmlName(initCreateParam.createType),
            domain = NetworkManager.domain,
            backupDomain = NetworkManager.domain
        ),
        bizParams = Uri.parse(buildPageUrl()).let { url -> url.queryParameterNames.associateWith { url.getQueryParameter(it).orEmpty() } } + mapOf(
            "statusBarHeight" to DimenUtils.pxToDp(
                getStatusBarHeight(AppContext.context).takeIf { it > 0 } ?: DimenUtils.dpToPx(44)
            ).toString()
        )
    )

    /**
     * AGENT_TEMPLATE loads agent.html, and every other type loads create.html.
     */
    private fun getHtmlName(type: CreateType): String {
        return when (type) {
            CreateType.AGENT_TEMPLATE -> "agent.html"
            else -> "create.html"
        }
    }

    /**
     * Starts from NetworkManager.domain and always adds page. templateID is added only for
     * AGENT_TEMPLATE with a non-empty templateId, so any other type drops its template id from the
     * URL.
     */
    private fun buildPageUrl(): String {
        return Uri.parse(NetworkManager.domain).buildUpon().apply {
            appendQueryParameter("page", createParam.createType.page)
            if (createParam.createType == CreateType.AGENT_TEMPLATE && createParam.templateId.isNotNullOrEmpty()) {
                appendQueryParameter("templateID", createParam.templateId)
            }
        }.build().toString()
    }

    val pageLoading = MutableLiveData(false)

    val errorState = MutableLiveData(ErrorType.NONE)

    val readyState = MutableLiveData(false)

    val selectionState = MutableLiveData<CameraOption>()

    val statusState = MutableLiveData<SettingOption>()

    /** The model the settings panel shows the settings of: the page's, or the one it asks the panel for. */
    val modelIdLiveData = MutableLiveData(initCreateParam.modelId)

    val urlState = MutableLiveData<String>()

    /**
     * Mutable and starts as the initial createType. processReferImage reads it when the coroutine
     * runs, so a later change affects the disclaimer check and the face detection.
     */
    var pageType: CreateType = initCreateParam.createType

    /**
     * FREE only when the selection type is exactly "free_selection". A null selection or any other
     * type maps to TEMPLATE.
     */
    val creatorTypeLiveData = selectionState.map { state ->
        if (state?.type == "free_selection") { CreatorType.FREE } else { CreatorType.TEMPLATE }
    }

    /**
     * Parses templateInfoJson again on each call, and returns null when there is no JSON.
     */
    fun getTemplateInfo(): TemplateInfo? = createParam.templateInfoJson?.let { TemplateInfoParser.parse(it) }

    /**
     * The BridgeApi overrides from here on only forward to bridgeHandler, so their behaviour comes
     * entirely from BaseImageOptionImpl.
     */
    override fun getDelegate() = bridgeHandler.getDelegate()
    override fun setDelegate(delegate: CreateStepHandler?) = bridgeHandler.setDelegate(delegate)

    override suspend fun detectFace(
        context: Context,
        fileId: String
    ) = bridgeHandler.detectFace(context, fileId)

    override suspend fun uploadImage(
        uri: Uri,
        originFileId: String?,
        extra: Map<String, Any?>?
    ) = bridgeHandler.uploadImage(uri, originFileId, extra)

    override suspend fun uploadWithDetectFace(
        context: Context,
        uri: Uri,
        extra: Map<String, Any?>?
    ) = bridgeHandler.uploadWithDetectFace(context, uri, extra)

    override suspend fun checkAndUploadImage(
        context: Context,
        imageUri: Uri,
        originFileId: String?,
        maxShortSide: Int?,
        extra: Map<String, Any?>?
    ) = bridgeHandler.checkAndUploadImage(context, imageUri, originFileId, maxShortSide, extra)

    override suspend fun checkImageValid(context: Context, uri: Uri) =
        bridgeHandler.checkImageValid(context, uri)

    override fun bindFragment(fragment: Fragment) =
        bridgeHandler.bindFragment(fragment)

    override suspend fun awaitFaceDetection(param: BrariTorParam) =
        bridgeHandler.awaitFaceDetection(param)

    /**
     * Each call builds a new monitor that carries this view model's createParam.
     */
    fun createCreatorLauncher(fragment: Fragment): CreatorWebMonitor {
        return CreatorWebMonitor(fragment).apply {
            addCreateParams(createParam)
        }
    }

    /** A new reference image for the page: the create page hands it on (ImageFrame). */
    fun updateImageData(image: ImageData) {
        // Posted on the default EventBus, so only subscribers registered at that moment receive
        // it.
        EventBus.getDefault().post(ImageFrame(image))
    }

    fun sendJsbCalls(jsbList: List<BridgeHandler<*>>) {
        jsbList.forEach { bridgeManager?.addHandler(it) }
    }

    fun processReferImage(fragment: CreateFragment, callback: (ImageData) -> Unit) {
        // Stops when there is no holder or it has no image pending.
        val pendingImage = referImage?.referenceImage ?: return

        // Cleared before the coroutine starts, so a repeated call, for example from a recreated
        // fragment, does not handle the same image twice.
        referImage.referenceImage = null
        // Runs on the main dispatcher in the fragment's lifecycle scope, so it ends along with
        // that fragment's lifecycle.
        fragment.lifecycleScope.launch(AppDispatchers.main()) {
            // If agreement is not given, the image is dropped, because it was already cleared
            // above.
            if (awaitDisclaimerAgreement(
                    type = pageType,
                    fragment = fragment
                )
            ) {
                if (pendingImage.needBrariTor.not()) {
                    callback(pendingImage.image)
                    return@launch
                }
                // A child coroutine. The callback fires only when face detection returns a
                // non-null image.
                launch {
                    awaitFaceDetection(BrariTorParam(pageType, pendingImage.image, null))?.let {
                        callback(it)
                    }
                }
            }
        }
    }

    class Factory(
        private val creatorParam: CreateParam,
        private val referImage: ReferImageHolder?
    ) : ViewModelProvider.Factory {

        /**
         * Ignores modelClass and always builds a CreatorViewModel from the stored parameter and
         * holder.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return CreatorViewModel(creatorParam, referImage) as T
        }
    }

    /**
     * The JS call is always made on the main dispatcher in viewModelScope. The reified T supplies
     * only its class as resultType, so its type arguments are not part of it. The default callback
     * does nothing.
     */
    inline fun <reified T> callJsOnMain(methodName: String, dataObj: Any? = null, crossinline callback: (T) -> Unit = {}) {
        viewModelScope.launch(AppDispatchers.main()) {
            bridgeManager?.callJsWithCallBack(methodName, dataObj, object : JsCallback<Any> {
                override var timeoutRunnable: Runnable? = null
                @Suppress("UNCHECKED_CAST")
                override val resultType: KClass<Any> = typeOf<T>().classifier as KClass<Any>
                override fun onResult(result: Any?) {
                    // The raw result is cast to T without a check before it reaches the caller's
                    // callback.
                    callback(result as T)
                }
            })
        }
    }
}
