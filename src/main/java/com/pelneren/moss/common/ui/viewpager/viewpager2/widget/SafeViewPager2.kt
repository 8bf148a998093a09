package com.pelneren.moss.common.ui.viewpager.viewpager2.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * A ViewPager2 (which cannot be subclassed) that layouts can name: it holds one ViewPager2 filling
 * it and passes the pager's calls on to it. android:orientation "vertical" pages vertically.
 */
class SafeViewPager2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val pager = ViewPager2(context).also {
        if (attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", 0) == 1) {
            it.orientation = ViewPager2.ORIENTATION_VERTICAL
        }
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** The pager's own list, which pages its items. */
    val recyclerView: RecyclerView get() = pager.getChildAt(0) as RecyclerView

    var adapter: RecyclerView.Adapter<*>?
        get() = pager.adapter
        set(value) {
            pager.adapter = value
        }

    var currentItem: Int
        get() = pager.currentItem
        set(value) {
            pager.currentItem = value
        }

    fun setCurrentItem(item: Int, smoothScroll: Boolean) = pager.setCurrentItem(item, smoothScroll)

    fun registerOnPageChangeCallback(callback: OnPageChangeCallback) = pager.registerOnPageChangeCallback(callback)

    abstract class OnPageChangeCallback : ViewPager2.OnPageChangeCallback()
}
