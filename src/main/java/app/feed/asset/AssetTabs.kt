package app.feed.asset

import com.pelneren.moss.business.feed.impl.R

/** The asset page's tabs: the videos, and the folders (default and create-result pages only). */
enum class SearchHistoryList(val title: Int) {
    Video(R.string.asset_tab_video),
    Folder(R.string.asset_tab_folder),
}

/** Whether the asset grid shows its items, or lets the user pick them for a batch action. */
enum class PageMode { Normal, Selection }
