/*
 * Shows a bottom-sheet picker that delivers one image to a caller's callback, taken from the
 * history tabs, the album or the camera. show() puts the SelectImageParam into the arguments,
 * stores the callback and commits the dialog. onViewCreated2 then wires up the pager, the tabs and
 * the favourite filter. Every user action ends in handleImageSource, which uploads local URIs
 * through the view model, then sends a success result and dismisses. selectedTab is the shared
 * once-only flag: it is set before the success callback, so onDismiss sends a "user canceled"
 * failure only when no image was delivered.
 */
package creator.crop

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelneren.moss.common.util.CameraHelper
import com.pelneren.moss.common.util.clearItemState
import com.pelneren.moss.common.util.ColorUtils.getColor as colorOf
import com.pelneren.moss.common.util.FragmentUtils.dismissSafely
import com.pelneren.moss.common.util.isAlive as isFragmentAlive
import com.pelneren.moss.common.util.getString as resString
import com.pelneren.moss.common.util.screenHeight
import com.pelneren.moss.common.util.clickWithDebounce as setOnClickSafety
import com.pelneren.moss.common.util.ColorUtils.showToast
import com.pelneren.moss.common.util.windowHeight
import creator.databinding.LayoutUniversalImageSelectBinding
import creator.databinding.TabItemBinding
import creator.image.vm.SelectImageViewModel
import creator.repo.UgcRepo
import creator.tab.SelectImageTabAdapter
import creator.tab.TabKind
import creator.util.setTabIndicatorFromRes
import app.analytics.Event
import app.common.util.ApiResponse
import app.common.util.DensityUtils.dpToPx
import app.common.util.ImageTypeResolver.getImageType
import app.common.util.setValueSafe as setObservableBoolean
import coroutine.AppDispatchers.main as coroutineDispatcher
import event.EventModel
import app.generation.CreateType
import app.generation.ImageData
import app.generation.SelectImageParam
import app.ui.ViewModelHost
import app.ui.putEventParams
import fragment.params.FragmentEventParams
import log.LogChannel
import log.Logger
import ui.dialog.BaseBottomSheetDialogFragment
import uikit.ViewUtils.setBold as setTextBold
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class SelectImageFragment2 : BaseBottomSheetDialogFragment(),
    ViewModelHost<EventModel> by FragmentEventParams<EventModel>(),
    SelectImageActionListener {

    companion object {
        const val TAG = "TAG_SELECT_IMAGE_FRAGMENT"
        const val KEY_PARAM = "_key_select_image_param"

        fun isShowing(manager: FragmentManager): Boolean = manager.findFragmentByTag(TAG) != null

        fun show(
            manager: FragmentManager,
            param: SelectImageParam,
            eventParams: EventModel?,
            callback: (ApiResponse<ImageData>) -> Unit
        ) {
            // A second show() call while an instance with TAG is attached is dropped, and that
            // caller's callback is never invoked.
            if (isShowing(manager)) {
                Logger.info(LogChannel, TAG) { "SelectImageFragment is already showing" }
                return
            }
            // showNow commits synchronously, so an immediate second show() already sees this
            // instance through isShowing.
            SelectImageFragment2().apply {
                // The param goes into the arguments bundle, but the callback is only a field, so
                // an instance re-created through the no-arg constructor has a null
                // onSelectCallback.
                arguments = bundleOf(KEY_PARAM to param).apply { eventParams?.let { putEventParams(it) } }
                setCallback(callback)
            }.showNow(manager, TAG)
        }
    }

    // 选图结果回调
    var onSelectCallback: ((ApiResponse<ImageData>) -> Unit)? = null
        private set
    /**
     * This is the tab currently selected, updated by the tab listener; its tag (a TabKind name)
     * picks the clk_tab analytics value.
     */
    private var tabSelected: TabLayout.Tab? = null
    /**
     * It stays null until an image has been delivered; any non-null value, even an empty string,
     * marks the result as sent and blocks both later deliveries and the cancel callback.
     */
    private var selectedTab: String? = null

    override val expandOnOpen = true
    override val draggable = true
    /**
     * The sheet is expanded to half the screen height, e.g. 2400 px becomes 1200. It is lazy
     * because requireContext needs an attached fragment.
     */
    private val expandedHeightLazy = lazy { (screenHeight(requireContext()) * 0.5f).roundToInt() }
    override val expandedHeight: Int by expandedHeightLazy
    override val permissions: List<String> = listOf("image/*")

    override val layoutResId: Int = R.layout.layout_universal_image_select
    /**
     * The param is read lazily from the arguments; a missing entry yields null and makes
     * onViewCreated2 dismiss.
     */
    private val paramLazy = lazy { arguments?.getParcelable<SelectImageParam>(KEY_PARAM) }
    private val param: SelectImageParam? by paramLazy
    private val sourceLazy = lazy { param?.type }
    private val source by sourceLazy
    override val viewModel by viewModels<SelectImageViewModel>()
    private val cameraLauncher = CameraHelper(this)

    /**
     * Falls back to "video_home_page" when no event model was passed in.
     */
    private val pageNameLazy = lazy { eventModel()?.sourcePageName() ?: "video_home_page" }
    override fun pageName(): String = pageNameLazy.value

    private val pagerAdapterLazy = lazy { SelectImageTabAdapter(this) }
    val pagerAdapter: SelectImageTabAdapter by pagerAdapterLazy

    override val binding: LayoutUniversalImageSelectBinding?
        get() = super.binding as? LayoutUniversalImageSelectBinding

    fun setCallback(onSelectCallback: ((ApiResponse<ImageData>) -> Unit)?) {
        this.onSelectCallback = onSelectCallback
    }

    override fun createBinding(view: View): ViewBinding =
        LayoutUniversalImageSelectBinding.bind(view).apply {
            // Binding this fragment as the layout's listener lets bound views call the
            // SelectImageActionListener methods.
            lifecycleOwner = viewLifecycleOwner
            listener = this@SelectImageFragment2
            executePendingBindings()
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        attachFragment(this)
        Event("create_startup_wnd_view", mapOf("function" to getSelectedFunction())).send(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun eventParams(): Map<String, Any> = mapOf("create_type" to getSelectedFunction())

    override fun onHistoryImageClick(image: ImageData) {
        // clk_tab is "history_assetes" only when the current tab's tag is "CREATION"; any other
        // tab, or no tab yet, gives "historical_uploaded".
        Event(
            "history_image_click",
            mapOf(
                "function" to getSelectedFunction(),
                "image_url" to image.url,
                "clk_tab" to if (tabSelected?.tag == "CREATION") "history_assetes" else "historical_uploaded"
            )
        ).send(this)
        // History images are delivered as they are, with no upload.
        handleImageSource(ImageSource.History(image))
    }

    override fun onUploadClick() {
        Event("upload_image_click", mapOf("function" to getSelectedFunction())).send(this)
        chooseFiles { uris ->
            Logger.info(LogChannel, TAG) { "onSelectFromAlbum uris:$uris" }
            // Only the first picked URI is used; an empty list shows the upload-failed toast.
            val uri = uris.firstOrNull()
            if (uri != null) {
                handleImageSource(ImageSource.Local(uri))
            } else {
                showToast(resString(R.string.image_upload_failed))
            }
        }
    }

    override fun onTakePhoto() {
        Event(
            "camera_image_click",
            mapOf(
                "function" to getSelectedFunction(),
                "clk_tab" to if (tabSelected?.tag == "CREATION") "history_assetes" else "historical_uploaded"
            )
        ).send(this)
        lifecycleScope.launch {
            cameraLauncher.takePhoto { uri ->
                Logger.info(LogChannel, TAG) { "onTakePhoto uris:$uri" }
                // A null URI, such as a cancelled capture, is ignored with no toast.
                if (uri != null) {
                    handleImageSource(ImageSource.Local(uri))
                }
            }
        }
    }

    override fun onPreviewImage(image: ImageData, imageList: List<ImageData>) {
        // When detached, context is null and the preview is skipped.
        context?.let {
            viewModel.showSelector(it, imageList, image) { result ->
                Logger.info(LogChannel, TAG) { "previewImage result $result" }
                Event(
                    "select_image_click",
                    mapOf(
                        "function" to (source?.value ?: CreateType.I2V.value),
                        "image_url" to result.url
                    )
                ).send(this)
                // The chosen preview image goes through onHistoryImageClick, so a
                // history_image_click event follows select_image_click and delivery runs through
                // handleImageSource.
                onHistoryImageClick(result)
            }
        }
    }

    // 处理选中的图片来源，成功后回调结果并关闭弹窗
    private fun handleImageSource(source: ImageSource) {
        // Runs on the main dispatcher, so the toast, the callback and the dismissal happen on the
        // main thread.
        lifecycleScope.launch(coroutineDispatcher()) {
            try {
                Logger.debug(LogChannel, TAG) { "handleImageSelection source: $source" }
                val image = when (source) {
                    is ImageSource.History -> source.image
                    is ImageSource.Local -> handleLocalImage(source)
                }
                // A null image (failed upload, or the fragment is gone) does nothing. Setting
                // selectedTab before invoking the callback and dismissing keeps onDismiss from
                // also reporting a cancel, and stops a second concurrent selection from delivering
                // twice.
                if (image != null && selectedTab == null) {
                    selectedTab = (tabSelected?.tag as? String).orEmpty()
                    onSelectCallback?.invoke(ApiResponse.success(image))
                    dismissAllowingStateLoss()
                }
            } catch (e: Exception) {
                // On an exception only a toast is shown; the dialog stays open for another try.
                Logger.debug(LogChannel, TAG) { "handleImageSelection error: ${e.message}" }
                showToast(resString(R.string.image_upload_failed))
            }
        }
    }

    private suspend fun handleLocalImage(source: ImageSource.Local): ImageData? = uploadImage(source.uri)

    private suspend fun uploadImage(imageUri: Uri): ImageData? {
        // The start time gives the upload duration reported in upload_image_result.
        val startTime = SystemClock.elapsedRealtime()
        val result = withLoading(resString(R.string.image_uploading)) {
            // The loading indicator stays up for the whole check-and-upload; fileScene comes from
            // the param type and is null when param is null.
            viewModel.checkAndUploadImage(
                requireContext(),
                imageUri,
                null,
                1088,
                mapOf("fileScene" to source?.fileScene)
            )
        }
        // After the suspension the fragment may be gone; it then returns null without an event or
        // a toast.
        if (!isFragmentAlive(this)) {
            return null
        }
        Event(
            "upload_image_result",
            mapOf(
                "function" to getSelectedFunction(),
                "result_type" to if (!result.isSuccess) 2 else 1,
                "error_message" to (result.message ?: ""),
                "image_url" to (result.data?.imageUrl ?: ""),
                "duration" to SystemClock.elapsedRealtime() - startTime,
                "image_type" to getImageType(imageUri)
            )
        ).send(this)
        if (!result.isSuccess) {
            showToast(result.message ?: resString(R.string.image_upload_failed))
            return null
        }
        // A success with null data returns null silently: no toast and nothing delivered.
        val uploadInfo = result.data ?: return null
        // A missing fileId or imageUrl becomes an empty string rather than failing.
        return ImageData(uploadInfo.fileId ?: "", uploadInfo.imageUrl ?: "", coverUrl = null)
    }

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        // Without a param nothing is wired; the sheet is closed at once.
        if (this.param == null) {
            dismissSafely(this)
            return
        }
        viewModel.bindFragment(this)
        context?.let {
            // The content's peak height is 80% of the window, e.g. 2000 px gives 1600, separate
            // from the 50%-of-screen expandedHeight.
            binding?.contentLayout?.setPeakHeight((windowHeight(it) * 0.8f).toInt())
        }
        binding?.run {
            pager.offscreenPageLimit = 1
            pager.adapter = pagerAdapter
            pager.clearItemState()

            favIcon.setOnClickSafety {
                Event(
                    "only_favourite_click",
                    mapOf(
                        "function" to getSelectedFunction(),
                        "clk_type" to if (favIcon.isSelected) 2 else 1
                    )
                ).send(this@SelectImageFragment2)
                Logger.info(LogChannel, TAG) { "filter favorite_image_click:${favIcon.isSelected}" }
                // The toggled state is pushed to onlyFavorite so the pages can filter on it.
                favIcon.isSelected = !favIcon.isSelected
                viewModel.onlyFavorite.setObservableBoolean(favIcon.isSelected)
            }

            tablayout.setTabIndicatorFromRes(
                R.color.tab_text_selected,
                dpToPx(2f),
                cornerRadius = dpToPx(8f).toFloat()
            )
            // The listener is added before the mediator attaches, so selecting the first tab while
            // tabs are populated already gets the bold, coloured styling.
            tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {

                    tabSelected = tab
                    tab?.customView?.findViewById<TextView>(R.id.tab_title)?.let {
                        setTextBold(it, true)
                        it.setTextColor(
                            colorOf(
                                this@SelectImageFragment2,
                                R.color.tab_text_selected
                            )
                        )
                    }

                    // The favourite filter is only visible on the CREATION tab.
                    favIcon.isVisible = tab?.tag == "CREATION"
                    // The first visit to CREATION persists the clicked flag and hides its badge;
                    // configureTab shows the badge only while that flag is unset.
                    if (tab?.tag == "CREATION" && !UgcRepo.isCreationTabClicked()) {
                        UgcRepo.setCreationTabClicked(true)
                        tab?.customView?.findViewById<View>(R.id.tab_badge)?.visibility = View.GONE
                    }

                    val clickTabName = if (tab?.tag == "CREATION") "history_assetes" else "historical_uploaded"

                    Event(
                        "history_image_tab_click",
                        mapOf(
                            "function" to getSelectedFunction(),
                            "clk_tab" to clickTabName
                        )
                    ).send(this@SelectImageFragment2)

                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                // Resets the title to normal weight and colour, mirroring onTabSelected.
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.customView?.findViewById<TextView>(R.id.tab_title)?.let {
                        setTextBold(it, false)
                        it.setTextColor(
                            colorOf(
                                this@SelectImageFragment2,
                                R.color.tab_text_normal
                            )
                        )
                    }
                }
            })
            // The mediator calls configureTab for each page position to build its custom tab view.
            TabLayoutMediator(tablayout, pager) { tab, position -> configureTab(this, tab, position) }.attach()
        }
    }

    /**
     * Uses the param's type value, or I2V when param or its type is null.
     */
    private fun getSelectedFunction() = param?.type?.value ?: CreateType.I2V.value

    private fun configureTab(binding: LayoutUniversalImageSelectBinding, tab: TabLayout.Tab, position: Int) {
        val tabItem =
            pagerAdapter.tabs.getOrNull(position) ?: return
        val tabView =
            TabItemBinding.inflate(LayoutInflater.from(binding.root.context), null, false)
        tab.setCustomView(tabView.root)
        tabView.tabTitle.text = tabItem.title
        tabView.tabBadge.isVisible = tabItem.kind == TabKind.CREATION && !UgcRepo.isCreationTabClicked()
        // The tag is the TabKind name, which is what the "CREATION" comparisons elsewhere match
        // against.
        tab.setTag(tabItem.kind.name)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Logger.info(LogChannel, TAG) { "onDismiss" }
        // A non-null selectedTab means success was already reported, so the caller gets exactly
        // one result.
        if (selectedTab == null) {
            onSelectCallback?.invoke(ApiResponse.failure("user canceled"))
        }
    }

    /**
     * History images already have an uploaded URL; a Local URI must be uploaded through
     * uploadImage before delivery.
     */
    sealed class ImageSource {
        data class History(val image: ImageData) : ImageSource()

        data class Local(val uri: Uri) : ImageSource()
    }
}
