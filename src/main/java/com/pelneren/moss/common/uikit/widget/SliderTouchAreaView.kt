package com.pelneren.moss.common.uikit.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.litao.slider.NiftySlider

/**
 * A strip around a thin slider that hands the touches it gets on to the slider ([setSlider]), at
 * the same horizontal place and on the slider's middle line, so the slider is easy to grab.
 */
class SliderTouchAreaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private var slider: NiftySlider? = null

    fun setSlider(slider: NiftySlider) {
        this.slider = slider
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val target = slider ?: return super.onTouchEvent(event)
        val own = IntArray(2).also { getLocationOnScreen(it) }
        val other = IntArray(2).also { target.getLocationOnScreen(it) }
        val moved = MotionEvent.obtain(event).apply { setLocation(event.x + own[0] - other[0], target.height / 2f) }
        return target.dispatchTouchEvent(moved).also { moved.recycle() }
    }
}
