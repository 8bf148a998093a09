package com.pelneren.moss.common.util

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner

/** View helpers: visibility, margins, detaching, and one shared click gate. */
object ViewUtils {
    @Volatile
    private var clickEnabled = true

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun setTopMargin(view: View, px: Int) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = px
        view.layoutParams = params
    }

    fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /** The lifecycle owner the view's tree belongs to (a fragment's view lifecycle), or null. */
    fun lifecycleOwnerOf(view: View): LifecycleOwner? = view.findViewTreeLifecycleOwner()

    /** The shared click gate: false while a debounced click is cooling down. */
    fun canClick(): Boolean = clickEnabled

    fun setCanClick(enabled: Boolean) {
        clickEnabled = enabled
    }

    /** Makes [view] take clicks only after [delayMillis], e.g. not the touch that opened a dialog. */
    fun setClickDelay(view: View, delayMillis: Long) {
        view.isEnabled = false
        view.postDelayed({ view.isEnabled = true }, delayMillis)
    }

    /** The drawable at the start of the text. */
    fun setStartDrawable(view: TextView, @DrawableRes id: Int) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(id, 0, 0, 0)
    }

    /** Runs [action] on a click, dropping clicks that come within 500 ms of the last one taken. */
    fun setDebouncedClick(view: View, action: () -> Unit) {
        var lastClick = -DEBOUNCE_MILLIS
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - lastClick >= DEBOUNCE_MILLIS) {
                lastClick = now
                action()
            }
        }
    }

    private const val DEBOUNCE_MILLIS = 500L

    object ClickReset {
        /** Opens the shared click gate again. */
        @JvmField
        val enableClick = Runnable { setCanClick(true) }
    }
}
