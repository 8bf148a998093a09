package com.pelneren.moss.common.util

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import androidx.fragment.app.Fragment

/** Closes the page [fragment] belongs to: its activity finishes. */
fun closePage(fragment: Fragment) {
    fragment.activity?.takeIf { !it.isFinishing }?.finish()
}

/** Whether [fragment] is still added, with its view. */
fun isPageAlive(fragment: Fragment): Boolean = FragmentUtils.isAlive(fragment)

/** Clips [view] to a rectangle with corners of [radius] px. */
fun applyRoundCorner(view: View, radius: Float = 12f * view.resources.displayMetrics.density) {
    view.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
    view.clipToOutline = true
}

/** Whether the fragment is still alive (added, with its activity), so work for it may go on. */
val Fragment.isActive: Boolean
    get() = FragmentUtils.isAlive(this)

/** Whether the text is an http(s) address. */
fun String.isUrl(): Boolean = startsWith("http://", ignoreCase = true) || startsWith("https://", ignoreCase = true)
