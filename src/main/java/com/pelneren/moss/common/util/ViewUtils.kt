package com.pelneren.moss.common.util

import android.view.View
import android.view.ViewGroup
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

    object ClickReset {
        /** Opens the shared click gate again. */
        @JvmField
        val enableClick = Runnable { setCanClick(true) }
    }
}
