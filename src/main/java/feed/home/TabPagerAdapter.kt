/*
 * Pages one video feed fragment per TabItem. Each page gets a VideoFeedConfig with tabId fixed at
 * 1 and the tab's own tabId string as extraInfo. Tab item ids come from the hash of that string,
 * so tabs sharing a tabId share an id.
 */
package feed.home

import androidx.fragment.app.Fragment
import app.feed.agent.VideoFeedFragment
import list.ListItem
import pager.FragmentTabAdapter
import videofeed.VideoFeedConfig

class TabPagerAdapter(private val fragment: HomeFeedFragment, data: List<TabItem>) : FragmentTabAdapter<TabPagerAdapter.TabItem>(fragment, data) {

    class TabItem(
        val tabName: String,
        val tabId: String,
        val badgeCount: Int? = null
    ) : ListItem {
        override val id: Long = tabId.hashCode().toLong()
    }

    override fun createFragment(position: Int): Fragment {
        // Every page uses tabId 1 and differs only by extraInfo, and position must index into
        // items.
        return VideoFeedFragment.newInstance(VideoFeedConfig(tabId = 1, extraInfo = items[position].tabId))
    }

    override var items: List<TabItem> = data
}
