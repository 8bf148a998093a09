package preview

import android.content.Context
import android.graphics.Color
import android.view.View
import app.imagepreview.ImagePreview
import app.imagepreview.ModifierNodeHelper
import app.imagepreview.PreviewConfig

/** How the preview looks: a black backdrop unless [isShowBackgroundWhenPhotoShowing]; page changes (before, now) go to [onPageChangeListener]. */
class PreviewOption(
    val watermarkConfig: ModifierNodeHelper?,
    val isShowBackgroundWhenPhotoShowing: Boolean = true,
    val onPageChangeListener: ((Int, Int) -> Unit)? = null,
)

/** Opens [images] in the full-screen viewer from [initIndex] (the first when null). */
fun showImagePreview(context: Context, images: List<String>, initIndex: Int?, option: PreviewOption) {
    val config = PreviewConfig(option.watermarkConfig, onPageChanged = option.onPageChangeListener)
    ImagePreview.show(context, images, initIndex ?: 0,
        if (option.isShowBackgroundWhenPhotoShowing) config else config.copy(backgroundColor = Color.BLACK)) { View(it ?: context) }
}
