package app.feed.agent

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import app.refresh.state.ListAdapter
import banner.model.BannerBean
import com.drakeet.multitype.MultiTypeAdapter
import app.common.util.DensityUtils
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder

/**
 * The home banners at the head of a feed: one row that pages through them, each page a
 * feed.home.BannerBinder row.
 */
class BannerBinder : BaseItemBinder<BannerBinder.BannerItem, BannerBinder.ViewHolder>() {

    /** The banners to page through; a header, so it stays above the feed's pages across refreshes. */
    class BannerItem(val banners: List<BannerBean>) : ListAdapter.HeaderItem {
        override val id: Long = banners.hashCode().toLong()
    }

    class ViewHolder(private val pager: ViewPager2) : BaseViewHolder<BannerItem>(pager) {
        // The banners' link has no handler in the feed, so a page click does nothing more.
        private val adapter = MultiTypeAdapter().apply {
            register(feed.home.BannerBinder.BannerItem::class.java, feed.home.BannerBinder {})
        }

        init {
            pager.adapter = adapter
        }

        override fun bindItem(item: BannerItem) {
            super.bindItem(item)
            adapter.items = item.banners.map { feed.home.BannerBinder.BannerItem(it) }
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(ViewPager2(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(120))
        })
}
