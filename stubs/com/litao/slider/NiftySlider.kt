/*
 * Stand-in for NiftySlider (io.github.litao0621:nifty-slider), the slider view library, which the
 * registry here does not serve: the members the detail page's seek bar calls. A horizontal track
 * between the paddings whose value (valueFrom..valueTo) follows a drag; touch start and stop and
 * every value change reach the registered listeners, and an effect may draw the track and thumb
 * in place of the plain ones drawn here.
 */
package com.litao.slider

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

open class NiftySlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    var valueFrom = 0f
    var valueTo = 1f
    var value = 0f
        private set

    private var effect: SliderEffect<NiftySlider>? = null
    private val touchStartListeners = mutableListOf<(slider: NiftySlider) -> Unit>()
    private val touchStopListeners = mutableListOf<(slider: NiftySlider) -> Unit>()
    private val valueChangeListeners = mutableListOf<(slider: NiftySlider, value: Float, fromUser: Boolean) -> Unit>()

    private var trackColor = Color.WHITE
    private var trackInactiveColor = Color.GRAY
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trackPaint = Paint()
    private val trackRect = RectF()

    fun setEffect(effect: SliderEffect<NiftySlider>?) {
        this.effect = effect
        invalidate()
    }

    fun setTrackTintList(list: ColorStateList) { trackColor = list.defaultColor; invalidate() }

    fun setTrackInactiveTintList(list: ColorStateList) { trackInactiveColor = list.defaultColor; invalidate() }

    fun setThumbTintList(list: ColorStateList) { paint.color = list.defaultColor; invalidate() }

    fun setThumbShadowColor(color: Int) { paint.setShadowLayer(THUMB_RADIUS / 2, 0f, 0f, color); invalidate() }

    fun addOnSliderTouchStartListener(listener: (slider: NiftySlider) -> Unit) { touchStartListeners += listener }

    fun addOnSliderTouchStopListener(listener: (slider: NiftySlider) -> Unit) { touchStopListeners += listener }

    fun addOnValueChangeListener(listener: (slider: NiftySlider, value: Float, fromUser: Boolean) -> Unit) { valueChangeListeners += listener }

    /** Moves the thumb to [value] (kept within valueFrom..valueTo); the value listeners hear it as not from the user. */
    fun setValue(value: Float, animated: Boolean = false) = update(value, fromUser = false)

    private fun update(newValue: Float, fromUser: Boolean) {
        val bounded = newValue.coerceIn(valueFrom, maxOf(valueFrom, valueTo))
        if (bounded == value) return
        value = bounded
        valueChangeListeners.forEach { it(this, bounded, fromUser) }
        invalidate()
    }

    /** The value under [x]: the track runs from the left padding to the right padding. */
    private fun valueAt(x: Float): Float {
        val width = (this.width - paddingLeft - paddingRight).coerceAtLeast(1)
        return valueFrom + (x - paddingLeft) / width * (valueTo - valueFrom)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                isPressed = true
                touchStartListeners.forEach { it(this) }
                effect?.onStartTacking(this)
                update(valueAt(event.x), fromUser = true)
            }
            MotionEvent.ACTION_MOVE -> update(valueAt(event.x), fromUser = true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (event.actionMasked == MotionEvent.ACTION_UP) update(valueAt(event.x), fromUser = true)
                isPressed = false
                touchStopListeners.forEach { it(this) }
                effect?.onStopTacking(this)
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val yCenter = height / 2f
        val range = valueTo - valueFrom
        val thumbX = paddingLeft + (width - paddingLeft - paddingRight) * (if (range > 0) (value - valueFrom) / range else 0f)
        trackRect.set(paddingLeft.toFloat(), yCenter - TRACK_HEIGHT / 2, (width - paddingRight).toFloat(), yCenter + TRACK_HEIGHT / 2)
        if (effect?.dispatchDrawInactiveTrackBefore(this, canvas, trackRect, yCenter) != true) {
            canvas.drawRect(trackRect, trackPaint.apply { color = trackInactiveColor })
        }
        trackRect.right = thumbX
        if (effect?.dispatchDrawTrackBefore(this, canvas, trackRect, yCenter) != true) {
            canvas.drawRect(trackRect, trackPaint.apply { color = trackColor })
        }
        if (effect?.dispatchDrawThumbBefore(this, canvas, thumbX, yCenter) != true) {
            canvas.drawCircle(thumbX, yCenter, THUMB_RADIUS, paint)
        }
    }

    private companion object {
        const val TRACK_HEIGHT = 4f
        const val THUMB_RADIUS = 8f
    }
}

/**
 * An effect of a slider: told when a touch starts and stops, it may draw the inactive track (the
 * whole [trackRect]), the active track (up to the thumb) and the thumb itself, returning true for
 * each part it drew.
 */
interface SliderEffect<T : View> {
    fun onStartTacking(slider: T) {}

    fun onStopTacking(slider: T) {}

    fun dispatchDrawInactiveTrackBefore(slider: T, canvas: Canvas, trackRect: RectF, yCenter: Float): Boolean = false

    fun dispatchDrawTrackBefore(slider: T, canvas: Canvas, trackRect: RectF, yCenter: Float): Boolean = false

    fun dispatchDrawThumbBefore(slider: T, canvas: Canvas, cx: Float, cy: Float): Boolean = false
}
