/*
 * Stand-in for EasyFloat (com.github.princekin-f:EasyFloat 2.x), the floating-window library, which
 * the registry here does not serve. It keeps its in-activity floats the way the library's activity
 * floats behave: one view per tag, added over the activity's content at the given gravity and
 * offset, shown, hidden and dismissed by tag, with the creation, show, hide and dismiss callbacks.
 * Dragging (and so the drag callbacks and the side pattern) is not simulated.
 */
package com.lzf.easyfloat

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnFloatCallbacks
import com.lzf.easyfloat.interfaces.OnInvokeView

/**
 * Builder.show adds the layout view to the activity's content frame and files it in the shared
 * floats map under its tag, or under the activity's class name when no tag is set; the static
 * show, hide, isShow, getFloatView and dismiss find it there by tag.
 */
class EasyFloat private constructor() {

    /** One float being built for [activity]. */
    class Builder internal constructor(private val activity: Activity) {
        private var layout: View? = null
        private var invokeView: OnInvokeView? = null
        private var gravity = Gravity.TOP or Gravity.START
        private var offsetX = 0
        private var offsetY = 0
        private var tag: String? = null
        private var callbacks: OnFloatCallbacks? = null

        fun setLayout(layoutView: View, invokeView: OnInvokeView? = null) = apply {
            layout = layoutView
            this.invokeView = invokeView
        }

        fun setGravity(gravity: Int, offsetX: Int = 0, offsetY: Int = 0) = apply {
            this.gravity = gravity
            this.offsetX = offsetX
            this.offsetY = offsetY
        }

        /**
         * setSidePattern, setLayoutChangedGravity and setBorder ignore their arguments and only
         * return the builder; in EasyFloat they set where a dragged float settles, its anchor when
         * its layout changes, and its drag bounds.
         */
        fun setSidePattern(sidePattern: SidePattern) = this

        fun registerCallbacks(callbacks: OnFloatCallbacks) = apply { this.callbacks = callbacks }

        fun setTag(floatTag: String?) = apply { tag = floatTag }

        fun setLayoutChangedGravity(layoutChangedGravity: Int) = this

        fun setBorder(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) = this

        fun show() {
            val view = layout
            val key = tag ?: activity.javaClass.name
            if (view == null) {
                callbacks?.createdResult(false, "No layout exception. You need to set up the layout file.", null)
                return
            }
            if (floats.containsKey(key)) {
                callbacks?.createdResult(false, "Tag exception. You need to set different EasyFloat tag.", null)
                return
            }
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: run {
                callbacks?.createdResult(false, "Activity has no content view.", null)
                return
            }
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity
            )
            view.translationX = offsetX.toFloat()
            view.translationY = offsetY.toFloat()
            content.addView(view, params)
            floats[key] = Float(view, callbacks)
            invokeView?.invoke(view)
            callbacks?.createdResult(true, null, view)
            callbacks?.show(view)
        }
    }

    private class Float(val view: View, val callbacks: OnFloatCallbacks?)

    companion object {
        private val floats = LinkedHashMap<String, Float>()

        @JvmStatic
        fun with(activity: Activity): Builder = Builder(activity)

        @JvmStatic
        fun getFloatView(tag: String? = null): View? = floats[tag]?.view

        @JvmStatic
        fun isShow(tag: String? = null): Boolean = floats[tag]?.view?.visibility == View.VISIBLE

        @JvmStatic
        fun show(tag: String? = null) {
            val float = floats[tag] ?: return
            float.view.visibility = View.VISIBLE
            float.callbacks?.show(float.view)
        }

        @JvmStatic
        fun hide(tag: String? = null) {
            val float = floats[tag] ?: return
            float.view.visibility = View.GONE
            float.callbacks?.hide(float.view)
        }

        @JvmStatic
        fun dismiss(tag: String? = null, force: Boolean = false) {
            val float = floats.remove(tag) ?: return
            (float.view.parent as? ViewGroup)?.removeView(float.view)
            float.callbacks?.dismiss()
        }
    }
}
