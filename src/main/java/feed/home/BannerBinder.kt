/*
 * Shows banner entries as full-size images in a list and reports taps on them. onCreateViewHolder
 * builds a plain ImageView that fills its parent and passes the click callback to the holder.
 * bindItem stores the item and loads its URL into that view. A tap hands the stored item to the
 * callback, gated by a shared ViewUtils click flag that the main handler clears again after 500
 * ms.
 */
package feed.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.common.util.MainHandler
import banner.model.BannerBean
import com.bumptech.glide.Priority
import com.pelneren.moss.common.util.ViewUtils
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder
import list.ListItem

internal class BannerBinder(private val onClick: (BannerItem) -> Unit) : BaseItemBinder<BannerBinder.BannerItem, BannerBinder.BannerViewHolder>() {

    class BannerItem(val bannerBean: BannerBean, val selected: Boolean = false) : ListItem {
        /**
         * BannerItem is not a data class, so hashCode is the identity hash: two items wrapping the
         * same BannerBean still get different ids.
         */
        override val id: Long = hashCode().toLong()
        val bannerUrl: String = bannerBean.imageUrl
    }

    class BannerViewHolder(view: View, private val onClick: (BannerItem) -> Unit) : BaseViewHolder<BannerItem>(view) {

        init {
            itemView.setOnClickListener {
                // Ignore further clicks for 500 ms after one is handled
                if (ViewUtils.canClick()) {
                    ViewUtils.setCanClick(false)
                    MainHandler.handler.postDelayed({ ViewUtils.setCanClick(true) }, 500)
                    // item stays null until the first bindItem, so a tap before binding is dropped
                    // but still uses up the 500 ms window.
                    item?.let {
                        onClick(it)
                    }
                }
            }
        }

        override fun bindItem(item: BannerItem) {
            super.bindItem(item)
            this.item = item
            (itemView as? ImageView)?.let {
                // An empty URL skips loading, so a recycled view keeps whatever image an earlier
                // bind left in it.
                if (item.bannerUrl.isNotEmpty()) {
                    ViewUtils.loadImage(
                        it,
                        item.bannerUrl,
                        centerCrop = true,
                        priority = Priority.IMMEDIATE,
                        dontAnimate = true,
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BannerViewHolder {
        return BannerViewHolder(
            ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            },
            onClick,
        )
    }
}
