/*
 * Draws a ring-shaped progress indicator: a plain background circle, with a colour-gradient arc
 * over it whose length follows progress out of 100. In indeterminate mode the arc is fixed at half
 * the ring, and a ValueAnimator spins the whole view by setting its rotation. Three pieces of
 * state decide whether it spins: the indeterminate flag, window attachment and visibility.
 * refreshAnimation reconciles them whenever one changes. The gradient shader is cached between
 * draws and dropped on resize, so it is rebuilt around the new centre.
 */
package com.pelneren.moss.common.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import app.common.util.DensityUtils
import com.pelneren.moss.common.util.Anims
import com.pelneren.moss.common.util.ColorUtils
import log.Logger

/**
 * 圆形进度条
 */
class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val max = 100
    private var progress: Int = 0
    private var indeterminate: Boolean = false
    /**
     * Built lazily in draw and cleared in onSizeChanged, because a SweepGradient's centre is fixed
     * when it is created.
     */
    private var shader: SweepGradient? = null

    private var animator: ValueAnimator? = null

    private val strokeWidth: Int = DensityUtils.dpToPx(3)

    private val progressPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = this@CircleProgressBar.strokeWidth.toFloat()
        }
    }

    private val colorOrange = Color.parseColor("#FEB870")
    private val colorPink = Color.parseColor("#F55B94")
    private val colorPurple = Color.parseColor("#C85CFF")
    private val colorBlue = Color.parseColor("#3F7FF9")

    /**
     * The spin runs only while indeterminate, attached and VISIBLE. Any other combination cancels
     * it. Attach, visibility and setIndeterminate route through here; detach stops it directly.
     */
    fun refreshAnimation() {
        if (indeterminate) {
            if (isAttachedToWindow && visibility == VISIBLE) {
                startAnimation()
            } else {
                stopAnimation()
            }
        } else {
            stopAnimation()
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        canvas.save()
        val cx = measuredWidth * 0.5f
        val cy = measuredHeight * 0.5f
        // strokeWidth / 2 is integer division, so a 9 px stroke gives an inset of 4. The inset
        // keeps the stroke inside the view's edge.
        val radius = cx - strokeWidth / 2

        //背景
        progressPaint.color = ColorUtils.getColor(Anims.ColorRes.progress_background)
        canvas.drawCircle(cx, cy, radius, progressPaint)

        if (shader == null) {
            shader =
                SweepGradient(cx, cy, intArrayOf(colorOrange, colorPink, colorPurple, colorBlue), null)
        }
        // Assigning the background colour also set the paint's alpha from that colour, so alpha is
        // forced back to opaque before the gradient is applied.
        progressPaint.alpha = 255
        progressPaint.shader = shader
        // Rotating by -90° moves the arc's 0° start from three o'clock to twelve o'clock, so
        // progress grows clockwise from the top.
        canvas.rotate(-90f, cx, cy)

        // Sweep is progress * 360 / 100, so progress 25 gives 90°. Indeterminate always draws 50 /
        // 100 of the ring, which is 180°, and the spin supplies the motion; progress is not
        // clamped here.
        canvas.drawArc(
            strokeWidth * 0.5f,
            strokeWidth * 0.5f,
            width - strokeWidth * 0.5f,
            height - strokeWidth * 0.5f,
            0f,
            if (indeterminate) 50f * 360f / max else progress * 360f / max,
            false,
            progressPaint
        )

        // Clears the shader so the next draw's background circle is painted in its flat colour
        // again.
        progressPaint.shader = null

        canvas.restore()
    }

    /**
     * 是否不确定进度，默认false
     * @return true-循环动画，false-根据进度显示百分比
     */
    fun isIndeterminate(): Boolean {
        return indeterminate
    }

    fun startAnimation() {
        // Returning early keeps repeated refreshAnimation calls from restarting the spin and
        // snapping it back to 0°.
        if (animator?.isRunning == true) {
            return
        }
        Logger.log("CircleProgressbar") {
            "${hashCode()} startAnimator"
        }
        animator?.cancel()
        // One full turn of the view per second at constant speed, repeating until cancelled.
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 1000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { value ->
                val angle = value.animatedValue as Float
                this@CircleProgressBar.rotation = angle
            }
            // cancel() resets rotation to 0 here, so a stopped spinner is left upright rather than
            // at whatever angle it reached.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(p0: Animator) {
                    Logger.log("CircleProgressbar") {
                        "animatorCancelLog ${this@apply.hashCode()}"
                    }
                    rotation = 0f
                }

                override fun onAnimationEnd(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }

                override fun onAnimationStart(p0: Animator) {
                }

            })
            // Also resets rotation when the animator ends; Android calls onAnimationEnd after
            // onAnimationCancel as well.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(p0: Animator) {
                    Logger.log("CircleProgressbar") {
                        "animatorEndLog ${this@apply.hashCode()}"
                    }
                    rotation = 0f
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }

                override fun onAnimationStart(p0: Animator) {
                }

            })
            start()
        }
    }

    fun getProgress(): Int {
        return progress
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refreshAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching always cancels the spin and drops the animator, whatever the indeterminate
        // flag says.
        stopAnimation()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 每次大小改变时都重置
        shader = null
    }

    fun setIndeterminate(indeterminate: Boolean) {
        this.indeterminate = indeterminate
        refreshAnimation()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate() // refresh canvas
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Hiding the view with INVISIBLE or GONE stops the spin. Making it VISIBLE again while
        // indeterminate and attached restarts it.
        refreshAnimation()
    }
}
