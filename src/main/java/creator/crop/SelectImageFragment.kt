/*
 * A bottom-sheet dialog that lets the user pick one image from a history list, a preview of that
 * list, the album or the camera, and reports the outcome through a caller-supplied callback. The
 * companion show method puts a SelectImageParam and optional event data into the arguments,
 * attaches the callback and commits the dialog. Every selection path ends in handleImageSelection.
 * For album or camera images, that method first uploads the Uri and, when the view model is in
 * multi-select mode, waits for face detection before it reports success. The pendingSource field
 * marks that a result was delivered, which blocks a second success and tells onDismiss whether to
 * report a cancel.
 */
package creator.crop

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.analytics.Event
import app.common.util.ApiResponse
import app.common.util.ImageTypeResolver
import app.generation.CreateType
import app.generation.ImageData
import app.generation.SelectImageParam
import app.generation.BrariTorParam
import event.EventModel
import fragment.params.FragmentEventParams as EventHostDelegate
import app.ui.ViewModelHost
import app.ui.putEventParams
import app.paging.ErrorState
import app.paging.LoadingState
import app.creator.facedetect.FaceDetectFailDialog
import app.creator.facedetect.PageArgs
import com.pelneren.moss.business.creator.impl.CreatorRes
import com.pelneren.moss.business.creator.impl.databinding.CreatorSelectImageFragmentBinding
import com.pelneren.moss.common.util.CameraHelper
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import creator.image.vm.SelectImageViewModel2
import impression.ImpressionManager
import creator.image.list.ImageSelectionAdapter as ImageAdapter
import log.LogChannel
import log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.dialog.BaseBottomSheetDialogFragment
import kotlin.math.roundToInt

internal class SelectImageFragment :
    BaseBottomSheetDialogFragment(),
    ViewModelHost<EventModel> by EventHostDelegate<EventModel>() {

    /**
     * Kept only on this instance and not in the arguments. Every call uses ?., so while it is null
     * any result is dropped.
     */
    private var resultCallback: ((ApiResponse<ImageData>) -> Unit)? = null;

    companion object {
        const val TAG: String = "TAG_SELECT_IMAGE_FRAGMENT"
        const val paramArgumentKey: String = "_key_select_image_param"

        /**
         * True while a fragment with TAG is still registered in fm, including one that is being
         * shown or dismissed.
         */
        fun isShowing(fm: FragmentManager): Boolean {
            return fm.findFragmentByTag(TAG) != null
        }


        fun show(
            fm: FragmentManager,
            param: SelectImageParam,
            event: EventModel?,
            callback: ((result: ApiResponse<ImageData>) -> Unit)
        ) {
            // Allows at most one dialog per FragmentManager. A second call only logs, and its
            // callback is never invoked.
            if (isShowing(fm)) {
                Logger.info(LogChannel, TAG) {
                    "SelectImageFragment is already showing"
                }
                return
            }
            val dialog = SelectImageFragment()
            val args = Bundle().apply {
                putParcelable(paramArgumentKey, param)
            }
            if (event != null) args.putEventParams(event)
            dialog.apply {
                setResultCallback(callback)
                arguments = args
            }
            // showNow commits at once, so isShowing returns true right after this call.
            dialog.showNow(fm, TAG)
        }
    }

    /**
     * Half the screen width in pixels, rounded; for example, 1080 gives 540. It is returned as
     * expandedHeight.
     */
    private val halfScreenWidth: Int by lazy {
        (ColorUtils.screenWidth(requireContext()) * 0.5f).roundToInt()
    }

    /**
     * Url of the delivered image. Null means no result has been sent yet. An empty url from
     * uploadImage still counts as delivered.
     */
    private var pendingSource: String? = null

    /**
     * One instance is attached to the RecyclerView in createBinding and also passed to
     * ImageAdapter.
     */
    private val itemDecoration = ImpressionManager(this)

    /**
     * Source of a selected image
     */
    private sealed class SelectAction {
        /**
         * Selected from history
         */
        data class History(val image: ImageData) : SelectAction()

        /**
         * Selected from local
         */
        data class Local(val uri: Uri) : SelectAction()
    }

    override val permissions: List<String> = listOf("image/*")

    override fun createBinding(view: View): CreatorSelectImageFragmentBinding {
        return CreatorSelectImageFragmentBinding.bind(view).apply {
            lifecycleOwner = viewLifecycleOwner
            setFragment(this@SelectImageFragment)
            // Attaches impression tracking before executePendingBindings runs.
            itemDecoration.attachTo(this.recyclerView)
            executePendingBindings()
        }
    }

    override val binding: CreatorSelectImageFragmentBinding
        get() = super.binding as CreatorSelectImageFragmentBinding

    override val layoutResId: Int
        get() = CreatorRes.LayoutIds.creator_select_image_fragment

    override val cancelableOutside: Boolean
        get() = true

    override val expandOnOpen: Boolean
        get() = true


    /**
     * Read once from the arguments. It is null when the fragment is created without show, and then
     * onViewCreated2 dismisses it.
     */
    private val selectParam: SelectImageParam? by lazy {
        arguments?.getParcelable(paramArgumentKey)
    }

    private val imageScene: CreateType? by lazy {
        selectParam?.type
    }

    /**
     * Only the S2V and A2I scenes turn on tips mode.
     */
    private val tipsMode: Boolean by lazy {
        imageScene == CreateType.S2V || imageScene == CreateType.A2I
    }


    /**
     * When selectParam is null, the factory gets a default I2V param.
     */
    override val viewModel: SelectImageViewModel2 by viewModels {
        SelectImageViewModel2.ViewModelFactory(
            selectParam ?: SelectImageParam(
                type = CreateType.I2V
            )
        )
    }


    private val imagePicker = CameraHelper(this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        attachFragment(this)
        Event(
            "create_startup_wnd_view", mapOf(
                "function" to (selectParam?.type?.value ?: CreateType.I2V.value)
            )
        ).trackFragment(this);
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    /**
     * Runs on every dismissal, including dismissAllowingStateLoss after a success. pendingSource
     * is set before that call, so a delivered result is never followed by a cancel.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Logger.info(LogChannel, TAG) { "onDismiss" }
        if (pendingSource == null) {
            // Dismissed without a selected image: tell the caller the user canceled.
            resultCallback?.invoke(ApiResponse.failure("user canceled"))
        }

    }

    override val expandedHeight: Int
        get() {
            return halfScreenWidth
        }

    /**
     * A tap on an item tracks a click and selects that image directly. A preview tap opens the
     * preview, whose choice also goes through onHistoryImageSelected.
     */
    val imageAdapter by lazy {
        ImageAdapter(itemDecoration, onClick = { image ->
            Event(
                "history_image_click", mapOf(
                    "function" to (selectParam?.type?.value ?: CreateType.I2V.value),
                    "image_url" to image.image.url
                )
            ).trackFragment(this)
            onHistoryImageSelected(image.image)
        }, onPreview = { image ->
            showImagePreview(image.image)
        })
    }


    private fun onHistoryImageSelected(image: ImageData) {
        handleImageSelection(SelectAction.History(image))
    }

    private fun handleImageSelection(
        source: SelectAction
    ) {
        // Runs on the main thread inside lifecycleScope. Any exception from upload or face
        // detection shows a toast, delivers nothing and leaves the dialog open.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                Logger.debug(LogChannel, TAG) { "handleImageSelection source: $source" }
                val resultImage = when (source) {
                    is SelectAction.History -> {
                        source.image
                    }

                    is SelectAction.Local -> {
                        handleLocalImage(source)
                    }
                }

                // Null means the upload failed, the fragment was gone, or face detection returned
                // null. The dialog stays open and the caller hears nothing.
                if (resultImage == null) {
                    return@launch
                }
                // A result was already delivered by an earlier selection.
                if (pendingSource != null) {
                    return@launch
                }
                pendingSource = resultImage.url
                resultCallback?.invoke(ApiResponse.success(resultImage))
                dismissAllowingStateLoss()
            } catch (e: Exception) {
                Logger.debug(LogChannel, TAG) { "handleImageSelection error: ${e.message}" }
                ColorUtils.showToast(ColorUtils.getString(CreatorRes.StringIds.image_select_failed))
            }
        }
    }


    private suspend fun handleLocalImage(source: SelectAction.Local): ImageData? {
        var resultImage: ImageData? = uploadImage(source.uri)
        // Face detection runs only for a successful upload in multi-select mode.
        if (resultImage != null && viewModel.isMultiSelect()) {
            resultImage = saveSelectedImage(resultImage)
        }
        return resultImage
    }

    /**
     * Uploads the image and returns its key and url, or null on failure.
     */
    private suspend fun uploadImage(uri: Uri): ImageData? {
        // The duration sent in the upload event is measured from here, so it covers the whole
        // upload call.
        val startTime = SystemClock.elapsedRealtime()
        val result =
            withLoading(ColorUtils.getString(CreatorRes.StringIds.image_uploading)) {
                viewModel.checkAndUploadImage(
                    requireContext(),
                    uri,
                    null,
                    1088,
                    mapOf("fileScene" to imageScene?.id),
                )
            }
        // The fragment may have been removed while the upload was suspended. Returning null here
        // skips tracking and toasts.
        if (!FragmentUtils.isAlive(this)) {
            return null
        }
        // result_type is 1 on success and 2 on failure. A missing message or url is sent as an
        // empty string.
        Event(
            "upload_image_result", mapOf(

                "function" to (selectParam?.type?.value ?: CreateType.I2V.value),
                "result_type" to (if (result.isSuccess) 1 else 2),
                "error_message" to (result.message ?: ""),
                "image_url" to (result.data?.url ?: ""),
                "duration" to (SystemClock.elapsedRealtime() - startTime),
                "image_type" to ImageTypeResolver.getImageType(uri)
            )
        ).trackFragment(this)

        if (!result.isSuccess) {
            // Shows the server message when there is one, and the generic failure text otherwise.
            ColorUtils.showToast(result.message
                ?: ColorUtils.getString(CreatorRes.StringIds.image_select_failed))
            return null
        }

        // Null data aborts the selection. A missing key or url becomes an empty string.
        val data = result.data ?: return null
        return ImageData(
            id = data.key ?: "", url = data.url ?: ""
        )
    }

    /**
     * Whatever awaitFaceDetection returns is passed back as is, so null stops the selection in
     * handleImageSelection.
     */
    private suspend fun saveSelectedImage(image: ImageData): ImageData? {
        return viewModel.awaitFaceDetection(
            BrariTorParam(
                imageScene ?: CreateType.I2V,
                image,
                null,
                viewModel.isSelectable()

            )
        )
    }


    /**
     * The page name comes from the event model when one is present, otherwise from the fixed
     * default. Evaluated once.
     */
    private val pageSource by lazy {
        eventModel()?.page ?: "video_home_page"
    }

    private suspend fun showFaceDetectFailDialog() {
        withContext(Dispatchers.Main) {
            // The close callback only logs; the dialog itself stays open.
            FaceDetectFailDialog.show(
                childFragmentManager,
                false,
                PageArgs(imageScene, pageName())
            ) {
                Logger.info(LogChannel, TAG) { "showFaceDetectFailDialog user close" }
            }
        }
    }

    /**
     * Opens the preview of the listed images, starting at [image].
     */
    private fun showImagePreview(image: ImageData) {
        // Does nothing without a context. Non-image rows are skipped and the image order follows
        // the adapter. The image picked in the preview is tracked and then selected like a history
        // tap.
        safeContext()?.let { fragmentContext ->
            val images = mutableListOf<ImageData>()
            for (item in viewModel.adapter.items) {
                (item as? ImageAdapter.ImageSelection)?.image?.let { imageData ->
                    images += imageData
                }
            }
            viewModel.selectImage(fragmentContext, images, image) { result ->
                Logger.info(LogChannel, TAG) { "previewImage result $result" }
                Event(
                    "select_image_click", mapOf(
                        "function" to (imageScene?.value ?: CreateType.I2V.value),
                        "image_url" to result.url
                    )
                ).trackFragment(this)
                onHistoryImageSelected(result)
            }
        }

    }

    fun onUploadImageClick() {
        Event(
            "upload_image_click", mapOf(
                "function" to (selectParam?.type?.value ?: CreateType.I2V.value)
            )
        ).trackFragment(this)
        // Only the first Uri is used. An empty list shows the failure toast.
        chooseFiles { uris ->
            Logger.info(LogChannel, TAG) {
                "onSelectFromAlbum uris:$uris"
            }
            val first = uris.firstOrNull()
            if (first != null) {
                handleImageSelection(SelectAction.Local(first))
            } else {
                ColorUtils.showToast(ColorUtils.getString(CreatorRes.StringIds.image_select_failed))
            }
        }
    }

    /**
     * Opens the face-detection failure dialog as a tips sheet, with no image selected.
     */
    fun onClickS2vTips() {
        lifecycleScope.launch(Dispatchers.Main) { showFaceDetectFailDialog() }
    }

    fun onTakePhoto() {
        Event(
            "camera_image_click", mapOf(
                "function" to (selectParam?.type?.value ?: CreateType.I2V.value)
            )
        ).trackFragment(this)
        // A null Uri from the camera is ignored, and the dialog stays open.
        lifecycleScope.launch {
            imagePicker.takePhoto { uris ->
                Logger.info(LogChannel, TAG) { "onTakePhoto uris:$uris" }
                if (uris != null) {
                    handleImageSelection(SelectAction.Local(uris))
                }
            }
        }

    }


    override fun pageName(): String {
        return pageSource
    }

    fun getResultCallback(): ((result: ApiResponse<ImageData>) -> Unit)? {
        return resultCallback
    }


    /**
     * Set the result callback.
     */
    fun setResultCallback(callback: ((result: ApiResponse<ImageData>) -> Unit)?) {
        this.resultCallback = callback
    }


    fun getSceneTitle(): String {
        // S2V and A2I share the subject-image title; every other scene uses the generic one.
        return when (imageScene) {
            CreateType.S2V -> {
                ColorUtils.getString(CreatorRes.StringIds.select_subject_image_title)
            }
            
            CreateType.A2I -> {
                ColorUtils.getString(CreatorRes.StringIds.select_subject_image_title)
            }

            else -> {
                ColorUtils.getString(CreatorRes.StringIds.select_image_title)
            }
        }
    }

    fun isTipsMode(): Boolean {
        return tipsMode
    }

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        // Without a param there is nothing to load, so the dialog closes. No callback is sent
        // unless onDismiss fires.
        if (selectParam == null) {
            FragmentUtils.dismissSafely(this)
            return
        }
        viewModel.bindFragment(this)
        // The peek height is 80% of the screen height, truncated; for example, 2400 gives 1920.
        safeContext()?.also { ctx ->
            binding.bottomSheet.setPeakHeight((ColorUtils.screenHeight(ctx) * 0.8f).toInt())
        }
        // ImageSelection rows must be registered before the adapter is set and the first load
        // starts.
        val mAdapter = viewModel.adapter.apply {
            register(
                ImageAdapter.ImageSelection::class.java, imageAdapter
            )
        }
        binding.recyclerView.adapter = mAdapter
        viewModel.pullToRefresh(true, false)
        // Content is hidden while the state is loading or error and shown for any other state.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            binding.contentLayout.visibility =
                if (state !is ErrorState && state !is LoadingState) View.VISIBLE else View.GONE
        }
    }
}
