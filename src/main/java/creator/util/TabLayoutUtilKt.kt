/*
 * Sets a SolidIndicatorDrawable as a TabLayout's selected-tab indicator, taking either a color int
 * or a color resource. By default the bar is 2dp high with 4dp insets at each end and a 100dp
 * corner radius.
 */
package creator.util

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.Px
import app.common.util.DensityUtils
import com.google.android.material.tabs.TabLayout
import com.pelneren.moss.common.util.color

fun TabLayout.setTabIndicator(
    @ColorInt color: Int,
    @Px height: Int = DensityUtils.dpToPx(2f),
    cornerRadius: Float = DensityUtils.dpToPx(100f).toFloat(),
    @Px insetStart: Int = DensityUtils.dpToPx(4f),
    @Px insetEnd: Int = DensityUtils.dpToPx(4f)
) {
    // The height is set on the layout as well as on the drawable, so the two agree. The 100dp
    // default radius is larger than half the 2dp height; Skia shrinks radii that exceed the rect,
    // so the bar is drawn with fully rounded ends.
    setSelectedTabIndicatorHeight(height)
    setSelectedTabIndicator(
        SolidIndicatorDrawable.obtainBuilder()
            .setColor(color)
            .setHeight(height)
            .setCornerRadius(cornerRadius)
            .setInsets(insetStart, insetEnd)
            .build()
    )
}

/**
 * 动态设置 TabLayout 指示器样式
 *
 * @param color 颜色资源 ID
 * @param height 高度（px）
 * @param cornerRadius 圆角半径
 * @param insetStart 开始内边距（px）
 * @param insetEnd 结束内边距（px）
 */
fun TabLayout.setTabIndicatorFromRes(
    @ColorRes color: Int,
    @Px height: Int = DensityUtils.dpToPx(2f),
    cornerRadius: Float = DensityUtils.dpToPx(100f).toFloat(),
    @Px insetStart: Int = DensityUtils.dpToPx(4f),
    @Px insetEnd: Int = DensityUtils.dpToPx(4f)
) {
    // Resolves the resource to a color int, then passes it to setTabIndicator with the same sizes.
    setTabIndicator(
        color.color(),
        height,
        cornerRadius,
        insetStart,
        insetEnd
    )
}
