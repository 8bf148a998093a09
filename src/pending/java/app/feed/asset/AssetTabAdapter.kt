package app.feed.asset

import adapter.BaseFragmentAdapter
import androidx.fragment.app.Fragment
import feed.delegate.FolderListFragment
import feed.delegate.FolderListType
import item.ListItem

class AssetTabAdapter(
    private val fragment: AssetContainerFragment
) : BaseFragmentAdapter<AssetTabAdapter.TabItem>(
    fragment,
    if (fragment.getViewModel().isDefaultOrCreate()) {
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
        return when (items[position].tab) {
            SearchHistoryList.Video -> AssetFeedFragment.newInstance(fragment.assetParams)
            SearchHistoryList.Folder -> FolderListFragment.newInstance(FolderListType.Grid)
        }
    }

    // Not a data class, so the id follows instance identity rather than the tab value.
    class TabItem(val tab: SearchHistoryList) : ListItem {
        override fun getId(): Long {
            return hashCode().toLong()
        }
    }
}
