package com.pelneren.moss.common.util

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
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

    /** Shows [view], fading it in over [durationMs]. */
    fun showWithAnimation(view: View, durationMs: Long) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(durationMs).start()
    }

    /** Focuses [view] and opens the soft keyboard for it. */
    fun showSoftInput(view: View) {
        view.requestFocus()
        view.context.getSystemService(InputMethodManager::class.java)?.showSoftInput(view, 0)
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun setTopMargin(view: View, px: Int) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = px
        view.layoutParams = params
    }

    /** Sets the view's layout height to [height] px. */
    fun setViewHeight(view: View, height: Int) {
        val params = view.layoutParams ?: return
        params.height = height
        view.layoutParams = params
    }

    fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /** The lifecycle owner the view's tree belongs to (a fragment's view lifecycle), or null. */
    fun lifecycleOwnerOf(view: View): LifecycleOwner? = view.findViewTreeLifecycleOwner()

    /** Loads [url] into [imageView] with Glide at [priority], optionally centre-cropped and without the fade. */
    fun loadImage(
        imageView: android.widget.ImageView,
        url: String,
        centerCrop: Boolean = false,
        priority: com.bumptech.glide.Priority = com.bumptech.glide.Priority.NORMAL,
        dontAnimate: Boolean = false,
    ) {
        var options = com.bumptech.glide.request.RequestOptions().priority(priority)
        if (centerCrop) options = options.centerCrop()
        if (dontAnimate) options = options.dontAnimate()
        com.bumptech.glide.Glide.with(imageView).load(url).apply(options).into(imageView)
    }

    /** The share of the view's area that is on screen now, 0..1 (0 when not shown or not laid out). */
    fun visibleRatio(view: View): Float {
        val area = view.width.toFloat() * view.height
        if (!view.isShown || area <= 0f) return 0f
        val rect = android.graphics.Rect()
        if (!view.getGlobalVisibleRect(rect)) return 0f
        return rect.width() * rect.height() / area
    }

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

    fun setBackgroundColor(view: View, color: Int) {
        view.setBackgroundColor(color)
    }

    /** The drawable at the start of the text. */
    fun setStartDrawable(view: TextView, @DrawableRes id: Int) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(id, 0, 0, 0)
    }

    fun setBackgroundColorCompat(view: View, color: Int) = setBackgroundColor(view, color)

    /** [setDebouncedClick] with the clicked view. */
    fun setThrottledClick(view: View, action: (View) -> Unit) = setDebouncedClick(view) { action(view) }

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
