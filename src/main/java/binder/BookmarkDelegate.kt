package binder

import app.favorite.FavoriteStateStore
import app.paging.BaseFragment
import app.ui.LoginFlow
import app.ui.ViewModelHost
import panel.ActionPanel
import service.ServiceLocator
import videofeed.VideoFeedHost
import videofeed.VideoListArgs

/**
 * The detail page's bookmark: [toggleBookmark] bookmarks the video (or takes the bookmark back)
 * through the favourite store, which shows the new state at once and rolls it back if the server
 * refuses; [showBookmarkFolders] offers the folders to put the video in. The page is the login
 * flow and event host the bookmark goes through.
 */
class BookmarkDelegate : BookmarkBinder.Host {
    private val store = FavoriteStateStore()
    private var fragment: BaseFragment? = null
    private var model: BookmarkBinder.Model? = null

    override fun BaseFragment.bindBookmark(model: BookmarkBinder.Model) {
        fragment = this
        this@BookmarkDelegate.model = model
        store.observe(viewLifecycleOwner, model.bookmarkUpdate)
    }

    /** The page has no action panel of its own: nothing to bind. */
    override fun ActionPanel.bindBookmarkPanel(model: BookmarkBinder.Model) = Unit

    override fun toggleBookmark() {
        val page = fragment ?: return
        val login = page as? LoginFlow ?: return
        val host = page as? ViewModelHost<*> ?: return
        if (model?.bookmarkUpdate?.value?.state?.isFavorite == true) store.refreshFavorite(login, host) else store.fetchFavorite(login, host)
    }

    override fun showBookmarkFolders() {
        val page = fragment ?: return
        val item = model?.videoBean ?: return
        ServiceLocator.get(VideoFeedHost::class.java).showFeed(page.childFragmentManager, VideoListArgs(listOf(item.videoId)), null)
    }
}
