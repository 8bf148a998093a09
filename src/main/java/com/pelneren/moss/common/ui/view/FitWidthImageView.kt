/*
 * Sizes an image view to the full width it is offered and derives its height from the drawable's
 * aspect ratio; without a drawable it measures as a normal image view.
 */
package com.pelneren.moss.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.ceil

/**
 * 根据图片比例，自动充满整行的 ImageView
 */
class FitWidthImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val drawable = drawable
        if (drawable != null) {
            val availableWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            // Height rounds up, e.g. 1000 px wide with a 300 × 200 drawable gives ceil(666.67) =
            // 667.
            val height = ceil(availableWidth * drawable.intrinsicHeight.toFloat() / drawable.intrinsicWidth).toInt()
            setMeasuredDimension(availableWidth, height)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
