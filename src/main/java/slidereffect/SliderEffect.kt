/*
 * Draws a NiftySlider's tracks, thumb and time label itself, all sized by one expansion value.
 * animateTo moves that value between 0 and 1 when tracking starts and stops. Each draw hook scales
 * its size between the configured minimum and maximum through sized, then returns true. The
 * setters only store values, and those values are read on the next draw; sizes are in px.
 */
package slidereffect

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.litao.slider.NiftySlider
import time.format.TimeFormatter

/**
 * The detail page's seek-bar look: while the bar is held its track and thumb grow from their
 * minimum to their maximum size (and shrink back on release, eased by the interpolator), and a
 * label above the thumb reads the position and the length (the value is in ms). Each step of that
 * animation is reported to the [Listener].
 */
class SliderEffect(private val slider: NiftySlider) : com.litao.slider.SliderEffect<NiftySlider> {

    interface Listener {
        fun onUpdate(slider: NiftySlider)
    }

    private var minTrackHeight = 0
    private var maxTrackHeight = 0
    private var minThumbRadius = 0
    private var maxThumbRadius = 0
    private var thumbColor = 0
    private var activeTrackColor = 0
    private var inactiveTrackColor = 0
    private var labelHeight = 0
    private var labelPadding = 0
    private var labelMargin = 0
    private var labelTextColor = 0
    private var activeLabelColor = 0
    private var inactiveLabelColor = 0
    private var listener: Listener? = null
    private var interpolator: TimeInterpolator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    /** 0 at rest, 1 while held. */
    private var expansion = 0f
    private var animator: ValueAnimator? = null

    fun setMinTrackHeight(px: Int) { minTrackHeight = px }
    fun setMaxTrackHeight(px: Int) { maxTrackHeight = px }
    fun setMinThumbRadius(px: Int) { minThumbRadius = px }
    fun setMaxThumbRadius(px: Int) { maxThumbRadius = px }
    fun setThumbColor(color: Int) { thumbColor = color }
    fun setActiveTrackColor(color: Int) { activeTrackColor = color }
    fun setInactiveTrackColor(color: Int) { inactiveTrackColor = color }
    fun setLabelTextSize(px: Int) { textPaint.textSize = px.toFloat() }
    fun setLabelHeight(px: Int) { labelHeight = px }
    fun setLabelPadding(px: Int) { labelPadding = px }
    fun setLabelMargin(px: Int) { labelMargin = px }
    fun setLabelTextColor(color: Int) { labelTextColor = color }
    fun setActiveLabelColor(color: Int) { activeLabelColor = color }
    fun setInactiveLabelColor(color: Int) { inactiveLabelColor = color }
    fun setListener(listener: Listener) { this.listener = listener }
    fun setInterpolator(interpolator: TimeInterpolator) { this.interpolator = interpolator }

    override fun onStartTacking(slider: NiftySlider) = animateTo(1f)

    override fun onStopTacking(slider: NiftySlider) = animateTo(0f)

    private fun animateTo(target: Float) {
        // Cancelling the running animation first means that a release during the grow starts
        // shrinking from the current expansion instead of jumping.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(expansion, target).apply {
            duration = DURATION_MS
            // With no interpolator set this passes null, and ValueAnimator then animates linearly.
            interpolator = this@SliderEffect.interpolator
            addUpdateListener {
                expansion = it.animatedValue as Float
                // Redraws the slider on each frame so the draw hooks read the new expansion.
                slider.invalidate()
                listener?.onUpdate(slider)
            }
            start()
        }
    }

    /**
     * Linear mix: with min 4, max 12 and expansion 0.5 this gives 4 + 8 × 0.5 = 8.
     */
    private fun sized(min: Int, max: Int) = min + (max - min) * expansion

    override fun dispatchDrawInactiveTrackBefore(slider: NiftySlider, canvas: Canvas, trackRect: RectF, yCenter: Float) =
        drawTrack(canvas, trackRect, yCenter, inactiveTrackColor)

    override fun dispatchDrawTrackBefore(slider: NiftySlider, canvas: Canvas, trackRect: RectF, yCenter: Float) =
        drawTrack(canvas, trackRect, yCenter, activeTrackColor)

    private fun drawTrack(canvas: Canvas, trackRect: RectF, yCenter: Float, color: Int): Boolean {
        // The corner radius is half the height, so the track ends are fully rounded.
        val half = sized(minTrackHeight, maxTrackHeight) / 2
        rect.set(trackRect.left, yCenter - half, trackRect.right, yCenter + half)
        canvas.drawRoundRect(rect, half, half, paint.apply { this.color = color })
        return true
    }

    override fun dispatchDrawThumbBefore(slider: NiftySlider, canvas: Canvas, cx: Float, cy: Float): Boolean {
        val radius = sized(minThumbRadius, maxThumbRadius)
        canvas.drawCircle(cx, cy, radius, paint.apply { color = thumbColor })
        // The label sits above the largest thumb, not the current one, so it does not move while
        // the thumb grows; at expansion 0 it is not drawn at all.
        if (expansion > 0f) drawLabel(canvas, cx, cy - maxThumbRadius - labelMargin)
        return true
    }

    /** The label, centred over [cx] with its bottom at [bottom]: the position, then " / length", on a pill. */
    private fun drawLabel(canvas: Canvas, cx: Float, bottom: Float) {
        // slider.value and valueTo are in ms, so dividing by 1000 passes whole seconds to the
        // formatter; for example, 65400 ms becomes 65.
        val position = TimeFormatter.formatDuration(slider.value.toLong() / 1000)
        val length = " / " + TimeFormatter.formatDuration(slider.valueTo.toLong() / 1000)
        // The pill is as wide as both text runs plus the padding on each side.
        val width = textPaint.measureText(position) + textPaint.measureText(length) + labelPadding * 2
        rect.set(cx - width / 2, bottom - labelHeight, cx + width / 2, bottom)
        // The label's opacity follows expansion; for example, at 0.5 the alpha factor is 127.
        val alpha = (expansion * 255).toInt()
        // Setting color resets the paint's alpha to the colour's own alpha, which is then scaled
        // by the factor; for example, alpha 200 at factor 127 gives 99.
        canvas.drawRoundRect(rect, labelHeight / 2f, labelHeight / 2f, paint.apply { color = inactiveLabelColor; this.alpha = this.alpha * alpha / 255 })
        // Centres the text vertically by shifting the baseline from the pill's centre by half of
        // ascent plus descent.
        val baseline = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
        val x = rect.left + labelPadding
        canvas.drawText(position, x, baseline, textPaint.apply { color = labelTextColor; this.alpha = this.alpha * alpha / 255 })
        // The length run starts where the position text ends and is drawn in activeLabelColor.
        canvas.drawText(length, x + textPaint.measureText(position), baseline, textPaint.apply { color = activeLabelColor; this.alpha = this.alpha * alpha / 255 })
    }

    private companion object {
        const val DURATION_MS = 200L
    }
}
