package app.imagepreview

import android.graphics.Rect
import com.pelneren.moss.common.util.Anims
import com.pelneren.moss.common.util.ColorUtils.resolveColor

/**
 * 图片预览配置
 *
 * @property watermarkConfig 水印配置
 * @property imageMargin 图片周围边距
 * @property backgroundColor 背景色
 * @property useCloseIcon 是否使用关闭按钮
 * @property onPageChanged 切换页面监听
 */
data class PreviewConfig(
    val watermarkConfig: ModifierNodeHelper?,
    var imageMargin: Rect = Rect(0, 0, 0, 0),
    val backgroundColor: Int = resolveColor(Anims.ColorRes.previewBackground),
    val useCloseIcon: Boolean = false,
    val useIndexTitleDefault: Boolean = true,
    val onPageChanged: ((index: Int, total: Int) -> Unit)? = null,
)
