package binder

import androidx.lifecycle.MutableLiveData
import app.favorite.VideoFavoriteState
import app.paging.BaseFragment
import app.statekit.ModelUpdate
import detail.DetailItem
import panel.ActionPanel

/** The detail page's bookmark of its video: the bookmark button and the folders it can go in. */
interface BookmarkBinder {
    /** The video bookmarked, and its bookmark state. */
    interface Model : DetailItem {
        val bookmarkUpdate: MutableLiveData<ModelUpdate<VideoFavoriteState>>
    }

    interface Host {
        fun BaseFragment.bindBookmark(model: Model)

        fun ActionPanel.bindBookmarkPanel(model: Model)

        fun toggleBookmark()

        fun showBookmarkFolders()
    }
}
