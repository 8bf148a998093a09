/*
 * Supplies the asset page's pager with one fragment per tab, building the tab list once from the
 * container's view model mode: video and folder tabs, or video alone.
 */
package app.feed.asset

import adapter.BaseFragmentAdapter
import androidx.fragment.app.Fragment
import feed.delegate.FolderListFragment
import feed.delegate.FolderListType
import list.ListItem

class AssetTabAdapter(
    private val fragment: AssetContainerFragment
) : BaseFragmentAdapter<AssetTabAdapter.TabItem>(
    fragment,
    if (fragment.viewModel.isDefaultOrCreate()) {
        listOf(
            TabItem(SearchHistoryList.Video),
            TabItem(SearchHistoryList.Folder),
        )
    } else {
        listOf(
            TabItem(SearchHistoryList.Video),
        )
    }
) {
    override fun createFragment(position: Int): Fragment {
        // Video tabs get the container's feed params; folder tabs always use the grid layout.
        return when (items[position].tab) {
            SearchHistoryList.Video -> AssetFeedFragment.create(fragment.assetParams)
            SearchHistoryList.Folder -> FolderListFragment.newInstance(FolderListType.Grid)
        }
    }

    class TabItem(val tab: SearchHistoryList) : ListItem {
        /**
         * Uses the default object hash, since TabItem overrides neither hashCode nor equals.
         */
        override val id: Long get() {
            return hashCode().toLong()
        }
    }
}
