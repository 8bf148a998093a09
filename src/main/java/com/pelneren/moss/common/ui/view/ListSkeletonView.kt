/*
 * Draws a placeholder list as a column of grey rounded rectangles with gaps between them, covering
 * the view's height. While loading, it pulses the whole view's alpha between two values. The
 * Factory builds one with chosen sizes, alphas and duration. Callers start and stop the pulse with
 * startAnimator and cancelAnimator, which animate the view's alpha property directly.
 */
package com.pelneren.moss.common.ui.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.common.util.DensityUtils
import com.pelneren.moss.common.util.Anims
import com.pelneren.moss.common.util.ColorUtils

/**
 * 列表骨架屏
 */
class ListSkeletonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object Factory {
        fun create(
            context: Context,
            itemHeight: Int = DensityUtils.dpToPxInt(180f), // 列表项的高度180dp
            dividerHeight: Int = DensityUtils.dpToPxInt(12f), // 列表项间的分割线高度12dp
            startAlpha: Float = 0.3f, // 开始的不透明度
            endAlpha: Float = 0.75f, // 结束的不透明度
            animDuration: Long = 1800L, // 动画时长1800ms
        ): ListSkeletonView {
            // The Factory's defaults fade from 0.3 to 0.75, the reverse of the property defaults
            // below.
            return ListSkeletonView(context = context).also {
                it.itemHeight = itemHeight
                it.dividerHeight = dividerHeight
                it.startAlpha = startAlpha
                it.endAlpha = endAlpha
                it.animDuration = animDuration
            }
        }
    }

    private var animator: Animator? = null
    var itemHeight: Int = DensityUtils.dpToPxInt(180f)
    var dividerHeight: Int = DensityUtils.dpToPxInt(12f)
    var startAlpha: Float = 0.75f
        set(value) {
            // Applies a new start value to the view's alpha right away, so the idle look matches
            // it; init does the same for the default.
            if (value != field) {
                this.alpha = value
            }
            field = value
        }
    var endAlpha: Float = 0.3f
    var animDuration: Long = 1800L
    private val rowRect = RectF()
    private val cornerRadius = DensityUtils.dpToPxInt(8f).toFloat()

    private val paint = Paint().apply {
        isAntiAlias = true
        color = ColorUtils.getColor(Anims.ColorRes.moss_gray2)
    }

    init {
        alpha = startAlpha
    }

    fun startAnimator() {
        // Cancelling first means only one pulse drives alpha at a time.
        cancelAnimator()
        // REVERSE mode runs from startAlpha to endAlpha and back each cycle, each leg lasting
        // animDuration.
        animator = ObjectAnimator.ofFloat(this, "alpha", startAlpha, endAlpha).apply {
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            duration = animDuration
            addListener(object : Animator.AnimatorListener {
                // On cancel the view returns to startAlpha rather than freezing mid-fade.
                override fun onAnimationCancel(animator: Animator) {
                    alpha = startAlpha
                }

                override fun onAnimationEnd(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }

                override fun onAnimationStart(p0: Animator) {
                }

            })
            start()
        }
    }

    fun cancelAnimator() {
        animator?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // One extra row covers the remainder: height 1000 px with 180 + 12 px rows gives 1000 /
        // 192 = 5, plus 1 = 6 rows, the last cut off at the bottom edge.
        val itemCount = height.div(itemHeight + dividerHeight) + 1
        for (i in 0 until itemCount) {
            rowRect.left = paddingStart.toFloat()
            // Each row starts one item-plus-divider step below the previous one, offset by the top
            // padding, and spans the width between start and end padding.
            rowRect.top = i.times(itemHeight + dividerHeight) + paddingTop.toFloat()
            rowRect.right = width.toFloat() - paddingEnd
            rowRect.bottom = rowRect.top + itemHeight
            canvas.drawRoundRect(rowRect, cornerRadius, cornerRadius, paint)
        }
        canvas.restore()
    }
}
