package app.detail.item

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.account.AccountManager
import app.bean.VideoItem
import app.generation.ProcessingStatus
import app.like.VideoLikeState
import app.like.createVideoLikeState
import app.paging.BaseViewModel
import app.statekit.ModelUpdate
import business.detail.repo.DetailRepo
import binder.BookmarkBinder
import binder.VideoTagBinder
import app.video.actionbutton.VideoTag
import binder.InteractionBinder
import app.favorite.VideoFavoriteState
import app.favorite.createVideoFavoriteState
import component.TabItemDelegate
import detail.DetailState
import feed.util.resolveVideoUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.result.isSuccess
import pager.PageIndex
import playback.PlayerModelFactory
import player.PlayerModel

/**
 * One video page of the detail pager: the item it opened with, completed by the server's detail of
 * the video (its stream address, the user's like), the player model made from it, and whether the
 * page is the one on screen.
 */
class DetailItemViewModel(val item: VideoDetailItemFragment.Item) : BaseViewModel(), InteractionBinder.Model, BookmarkBinder.Model, VideoTagBinder.Model {

    private val detail = MutableLiveData<VideoItem?>(null)

    /** The video as last fetched, or as the page opened with it. */
    val itemBean: VideoItem?
        get() = detail.value ?: item.itemBean

    override val videoBean: VideoItem
        get() = itemBean ?: item.itemBean

    override val likeUpdate: MutableLiveData<ModelUpdate<VideoLikeState>> = MutableLiveData(item.itemBean.createVideoLikeState())

    override val bookmarkUpdate: MutableLiveData<ModelUpdate<VideoFavoriteState>> = MutableLiveData(item.itemBean.createVideoFavoriteState())

    /** The tags of the video, as it opened and then as fetched. */
    override val tags = MutableLiveData(tagsOf(item.itemBean))

    val entranceScene: String?
        get() = item.entranceScene

    /** A video still generating or queued (its current processing state 1 or 2) is not ready; any other is. */
    val status = MutableLiveData(
        if (item.itemBean.videoStats?.firstOrNull()?.level in setOf(1, 2)) ProcessingStatus.PreparingState.PreparingFirst() else ProcessingStatus.Success()
    )
    val detailState = MutableLiveData(DetailState(item.itemBean, likeUpdate))
    val entityType = MutableLiveData(item.itemBean.entityType)
    val playerModel = MutableLiveData<PlayerModel?>(null)
    val isPageVisible = MutableLiveData(false)
    val isLikeEnabled = MutableLiveData(true)
    val isOwner = MutableLiveData(isOwnedByUser(item.itemBean))
    val isSeeking = MutableLiveData(false)
    val currentIndex = MutableLiveData(PageIndex(0))
    val isCollectionMode = MutableLiveData(false)
    val selectedItemBean = MutableLiveData<VideoItem?>(null)
    /** An image item's pictures, one tab each (the images of its entries); null for a video. */
    val tabs = MutableLiveData(item.itemBean.videoList?.flatMap { it.videoList ?: listOf(it) }?.map { TabItemDelegate.Item(it) })

    /** The picture of the tab [id] becomes the page's selected item. */
    fun selectTab(id: String) {
        selectedItemBean.value = tabs.value?.firstOrNull { it.id == id }?.content
    }

    fun isCurrentItem(videoId: String): Boolean = videoId == item.videoId

    /**
     * Fetches the video's detail; the page then shows it and plays its stream. When the fetch fails,
     * the item the page opened with plays, if it has a stream address.
     */
    fun refresh() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { DetailRepo.fetchVideoDetail(videoBean, entranceScene) }
            val video = result?.data?.video?.takeIf { result.isSuccess() }
            if (video != null) {
                // The detail keeps the folder entry the page opened with (the more menu removes by it).
                detail.value = video.copy(assetId = video.assetId ?: item.itemBean.assetId)
                likeUpdate.value = video.createVideoLikeState()
                bookmarkUpdate.value = video.createVideoFavoriteState()
                isOwner.value = isOwnedByUser(video)
                entityType.value = video.entityType
                tags.value = tagsOf(video)
                detailState.value = DetailState(video, likeUpdate)
            }
            val played = video ?: item.itemBean
            if (!played.resolveVideoUrl().isNullOrEmpty()) playerModel.value = PlayerModelFactory.create(played)
        }
    }

    private fun tagsOf(video: VideoItem): List<VideoTag> = video.tags.orEmpty().map { VideoTag(video.videoId, it) }

    private fun isOwnedByUser(video: VideoItem): Boolean {
        val owner = video.agentInfo?.userId ?: return false
        return owner == AccountManager.currentUser()?.userId
    }

    class Factory(private val item: VideoDetailItemFragment.Item) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = DetailItemViewModel(item) as T
    }
}
