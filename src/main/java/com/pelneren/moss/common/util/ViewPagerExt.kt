package com.pelneren.moss.common.util

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/** Pages change without the item animations and the over-scroll glow of the pager's list. */
fun ViewPager2.clearItemState() {
    (getChildAt(0) as? RecyclerView)?.apply {
        itemAnimator = null
        overScrollMode = RecyclerView.OVER_SCROLL_NEVER
    }
}
