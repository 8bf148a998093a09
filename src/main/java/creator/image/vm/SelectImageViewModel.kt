/*
 * Opens a full-screen preview pager over a list of images, with an overlay that lets the user
 * confirm one of them. showSelector starts on the currently selected image and follows page
 * changes in a local index. The select button passes the image at that index to the callback and
 * closes the preview activity. The exit button closes the activity without calling back.
 */
package creator.image.vm

import databinding.SelectImageBinding
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import androidx.lifecycle.MutableLiveData
import app.common.util.DensityUtils.dpToPx
import app.generation.ImageData
import app.imagepreview.ImagePreview
import app.imagepreview.PreviewConfig
import app.paging.StateViewModel
import com.pelneren.moss.common.util.getStatusBarHeight
import com.pelneren.moss.common.util.clickWithDebounce as setDebounceClickListener
import com.pelneren.moss.common.util.setTopPadding

/**
 * 选择图片页面VM
 */
class SelectImageViewModel() : StateViewModel(), BridgeApi by BaseImageOptionImpl() {

    /**
     * Loading状态
     */
    val isLoading = MutableLiveData<Boolean>(false)

    /** Whether the creation tab lists only favourite pictures (the sheet's filter). */
    val onlyFavorite = MutableLiveData(false)

    /**
     * 通过远端数据展示预览图选择器，Activity栈
     * @param context 当前页面上下文
     * @param imageList 数据列表
     * @param selectedImage 当前选中图片
     * @param callback 选中回调函数
     */
    fun showSelector(
        context: Context,
        imageList: List<ImageData>,
        selectedImage: ImageData?,
        callback: (ImageData) -> Unit
    ) {
        //计算当前预览图索引
        val selectedIndex = imageList.indexOfFirst { it.key() == selectedImage?.key() }.coerceAtLeast(0)
        // Both the page listener and the select button use this variable, so confirming picks the
        // page on screen. If selectedImage is null or not in the list, indexOfFirst gives -1,
        // which is coerced to 0, the first image.
        var selectIndex = selectedIndex
        //展示预览图
        ImagePreview.show(
            context = context,
            imageList = imageList.map { it.url() },
            curIndex = selectedIndex,
            config = PreviewConfig(
                watermarkConfig = null,
                imageMargin = Rect(0, getStatusBarHeight(context) + dpToPx(34f), 0, dpToPx(80f)),
                onPageChanged = { _, page -> selectIndex = page }
            ),
            { activity ->
                //预览图选择器弹窗
                val binding = SelectImageBinding.inflate(
                    LayoutInflater.from(activity),
                    null,
                    false
                )
                // Padding by the status bar height keeps the exit button below the status bar, in
                // line with the image's top margin of status bar height plus 34dp.
                binding.exit.setTopPadding(getStatusBarHeight(context))
                binding.exit.setDebounceClickListener {
                    activity?.finish()
                }
                binding.btnSelect.setDebounceClickListener {
                    // With an empty imageList, getOrNull returns null, and the button then does
                    // nothing.
                    val selected = imageList.getOrNull(selectIndex)
                    if (selected != null) {
                        callback.invoke(selected)
                        activity?.finish()
                    }
                }
                // Applies pending bindings before the root view is handed to the preview.
                binding.executePendingBindings()
                binding.root
            }
        )
    }
}
