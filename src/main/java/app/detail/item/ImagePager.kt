package app.detail.item

import com.pelneren.moss.common.ui.viewpager.viewpager2.widget.SafeViewPager2

/** Pages the image pager to [item], scrolling there. */
fun SafeViewPager2.setCurrentItem(item: Int) = setCurrentItem(item, true)
