/*
 * Backs a screen where the user picks an image from a loaded list and confirms the choice in a
 * full-screen preview. Loading runs in two stages: loadPageData fetches either history reference
 * images (I2V) or the character list, depending on selectType, and fetchPage turns those raw items
 * into ImageSelection rows, dropping incomplete entries. The upload, validation and face-detection
 * overrides forward to one BaseImageOptionImpl instance, as do the handler and fragment setters.
 * selectImage opens ImagePreview over the images and tracks the visible page in an IntRef. The
 * select button reads that IntRef, passes the matching ImageData to the callback and finishes the
 * activity.
 */
package creator.image.vm

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common.util.ApiResponse
import app.common.util.DensityUtils
import app.common.util.postValueSafe
import app.generation.CreateStepHandler
import app.generation.CreateType
import app.generation.ImageData
import app.generation.SelectImageParam
import app.generation.BrariTorParam
import creator.bean.ImageAsset
import app.common.model.CropImageInfo
import app.imagepreview.ImagePreview
import app.imagepreview.PreviewConfig
import list.ListItem
import network.result.getOrNull
import network.result.isSuccess
import app.paging.ErrorState
import app.paging.LoadingState
import app.paging.UiState
import app.refresh.state.ListViewModel
import app.refresh.state.LoadParams
import app.refresh.state.PageData
import app.refresh.state.RefreshComponent
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.ViewUtils
import databinding.SelectImageBinding
import creator.image.list.ImageSelectionAdapter as ListDataContent
import creator.repo.UgcRepo
import kotlin.jvm.internal.Ref

class SelectImageViewModel2(val selectImageParam: SelectImageParam) : ListViewModel(), BridgeApi {
    /**
     * Every BridgeApi override in this class forwards to this single instance.
     */
    private val dataSource = BaseImageOptionImpl()

    val multiSelect: Boolean = selectImageParam.brariTor
    val selectType = selectImageParam.type
    val allowSelectable: Boolean = selectImageParam.isPostChangeEvent

    /**
     * Load failures show an error state without a retry button.
     */
    override var errorView: UiState = ErrorState(showButton = false)

    fun isMultiSelect(): Boolean = multiSelect

    fun isSelectable(): Boolean = allowSelectable

    override fun setDelegate(handler: CreateStepHandler?) {
        dataSource.setDelegate(handler)
    }

    override suspend fun uploadImage(file: Uri, fromEntry: String?, recordInfo: Map<String, Any?>?): ApiResponse<CropImageInfo> {
        return dataSource.uploadImage(file, fromEntry, recordInfo)
    }

    override suspend fun loadPageData(param: LoadParams, isRefresh: Boolean, extra: Bundle?): PageData {
        // Only a RefreshComponent load posts the loading state, so other load params fetch without
        // showing it.
        if (param is RefreshComponent) {
            state.postValueSafe(LoadingState())
        }
        // A null or unsuccessful response yields null in both branches. I2V takes the items field
        // of the result, while other types use the whole result as the item list.
        val resp = when (selectType) {
            CreateType.I2V -> {
                val data = UgcRepo.fetchHistoryRefImages()
                data?.takeIf { it.isSuccess }?.getOrNull()?.items
            }
            else -> {
                val data = UgcRepo.fetchCharacterList()
                if (data != null && data.isSuccess) {
                    data.getOrNull()
                } else {
                    null
                }
            }
        }
        // A null response gives success=false with an empty list, while a successful but empty
        // response still counts as success.
        return PageData(success = resp != null, items = resp ?: kotlin.collections.emptyList())
    }

    override fun bindFragment(fragment: Fragment) {
        dataSource.bindFragment(fragment)
    }

    override suspend fun awaitFaceDetection(brariTorParam: BrariTorParam): ImageData? {
        return dataSource.awaitFaceDetection(brariTorParam);
    }

    override suspend fun fetchPage(page: PageData, param: LoadParams): List<ListItem> {
        val result =  when (selectType) {
            CreateType.I2V -> {
                mutableListOf<ListDataContent.ImageSelection>().also {
                    // Entries that are not ImageAsset, or that lack a url or title, are skipped,
                    // so a page can produce fewer rows than it fetched.
                    page.itemList.forEach { candidate ->
                        val candidateItem = candidate as? ImageAsset
                        val item = candidateItem?.takeIf {
                            it.url.isNullOrEmpty() == false && it.title.isNullOrEmpty() == false
                        }?.let {
                            ImageData(
                                image_url = it.url ?: "",
                                title = it.title ?: ""
                            )
                        }
                        item?.let { data ->
                            ListDataContent.ImageSelection(selectType, data)
                        }?.also { selection ->
                            it.add(selection)
                        }
                    }
                }
            }
            else -> {
                mutableListOf<ListDataContent.ImageSelection>().also {
                    page.itemList.forEach { asset ->
                        val assetItem = asset as? ImageAsset
                        // Character rows need the asset's own url, used as the thumbnail, plus a
                        // url and title on the nested info. The check also ensures assetItem.url
                        // is non-null when thumbnail is set with !!.
                        val item = assetItem?.info?.takeIf {
                            assetItem.url.isNullOrEmpty() == false && it.url.isNullOrEmpty() == false && it.title.isNullOrEmpty() == false
                        }?.let {
                            ImageData(
                                image_url = it.url ?: "",
                                title = it.name ?: "",
                                name = it.title ?: "",
                                thumbnail = assetItem.url!!,
                                isCharacter = true
                            )
                        }
                        item?.let { data ->
                            ListDataContent.ImageSelection(selectType, data)
                        }?.also { selection ->
                            it.add(selection)
                        }
                    }
                }
            }
        }

        return result;
    }

    override fun getDelegate(): CreateStepHandler? {
        return dataSource.getDelegate()
    }

    override suspend fun uploadWithDetectFace(activity: Context, file: Uri, map: Map<String, Any?>?): ApiResponse<Uri> {
        return dataSource.uploadWithDetectFace(activity, file, map)
    }

    override suspend fun checkAndUploadImage(activity: Context, imgInfo: Uri, imgEntry: String?, detectFace: Int?, recordFields: Map<String, Any?>?): ApiResponse<CropImageInfo> {
        return dataSource.checkAndUploadImage(activity, imgInfo, imgEntry, detectFace, recordFields)
    }

    override suspend fun checkImageValid(activity: Context, file: Uri): ApiResponse<String> {
        return dataSource.checkImageValid(activity, file)
    }

    override suspend fun detectFace(activity: Context, file: String): ApiResponse<String?> {
        return dataSource.detectFace(activity, file);
    }

    /**
     * Inflates the overlay drawn over the preview. The exit button is pushed below the status bar,
     * and both buttons use throttled clicks.
     */
    private fun createSelectView(activity: Context, rawData: List< ImageData>, index: Ref.IntRef, onImageSelected: (ImageData) -> Unit, act: Activity): View {
        val binding = SelectImageBinding.inflate(LayoutInflater.from(act), null, false)
        binding.run {
            ViewUtils.setTopMargin(exit, ColorUtils.statusBarHeight(activity))
            ViewUtils.setThrottledClick(exit) {
                closeActivity(act, it)
            }
            ViewUtils.setThrottledClick(btnSelect) {
                confirmSelection(rawData, index, onImageSelected, act, it)
            }
        }
        binding.executePendingBindings()
        return binding.root
    }

    /**
     * Stores the page just shown, so confirmSelection later reads the last page the user landed
     * on.
     */
    private fun updateIndex(index: Ref.IntRef, prev: Int, selected: Int) {
        index.element = selected
    }

    /**
     * If the index is outside rawData, for example with an empty list, nothing happens and the
     * activity stays open.
     */
    private fun confirmSelection(rawData: List<ImageData>, index: Ref.IntRef, onImageSelected: (ImageData) -> Unit, act: Activity?, view: View) {
        rawData.getOrNull(index.element)?.let {
            onImageSelected(it)
            act?.finish()
        }
    }

    private fun closeActivity(act: Activity?, view: View) {
        act?.finish()
    }

    fun selectImage(
        context: Context,
        imageList: List<ImageData>,
        selected: ImageData?,
        callback: (ImageData) -> Unit
    ) {

        // If nothing matches, indexOfFirst returns -1, which is raised to 0, so the preview opens
        // on the first image. For I2V, images match by imageUrl, and for other types by assetId.
        // For other types with a null selection, the first item whose assetId is also null
        // matches.
        var selectIndex = imageList.indexOfFirst {
            when (selectType) {
                CreateType.I2V -> it.imageUrl == selected?.imageUrl
                else -> it.assetId == selected?.assetId
            }
        }.coerceAtLeast(0)

        // This one mutable holder is shared by the page-change listener, which writes it, and the
        // select button, which reads it.
        val selectedIndex = Ref.IntRef().also {
            it.element = selectIndex
        }

        // The URL list keeps the same order and length as imageList, so a preview page index maps
        // to the same ImageData. A missing thumbnail becomes an empty string rather than being
        // dropped, which keeps positions aligned.
        val imageUrls = imageList.map {
            when (selectType) {
                CreateType.I2V -> it.previewUrl
                else -> it.thumbnail ?: ""
            }
        }

        ImagePreview.show(
            context,
            imageUrls,
            selectIndex,
            PreviewConfig(
                null,
                imageMargin = Rect().apply {
                    // The top inset clears the status bar plus 34dp, and the bottom keeps 80dp
                    // free of the image.
                    top = ColorUtils.statusBarHeight(context) + DensityUtils.dp(34f)
                    bottom = DensityUtils.dp(80f)
                },
                // The page shown last in the preview becomes the confirmed selection.
                onPageChanged = { prev, index ->
                    updateIndex(selectedIndex, prev, index)
                }
            ),
            {
                // The preview passes in its hosting Activity, which is asserted non-null and used
                // both to inflate the overlay and to finish after a choice.
                createSelectView(context, imageList, selectedIndex, callback, it!!)
            }
        )
    }

    /**
     * Ignores modelClass and always builds SelectImageViewModel2 with the given param, so the
     * unchecked cast only holds when that class is requested.
     */
    class ViewModelFactory(
        private val selectImageParam: SelectImageParam
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SelectImageViewModel2(selectImageParam) as T
        }
    }
}
