/*
 * Backs the right-hand action buttons of a video detail screen: link, image and video sharing, a
 * like-related login check, a download-only dialog and opening the post screen. Every action reads
 * the model's current options value, so model and a host fragment must be set first; bind sets
 * both for a page fragment and starts watching options. Most actions run inside the host
 * fragment's lifecycleScope and deliver their result later through a callback. Image and video
 * shares reuse soft-referenced entries in MediaCaches, keyed by cover or video URL.
 */
package com.pelneren.moss.business.detail.impl.ui.contract

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.analytics.Event
import app.analytics.boolToInt
import app.bean.ContentType
import app.bean.VideoItem
import media.cache.MediaCaches
import app.common.ext.orDefault
import app.detail.DetailItemData
import app.like.LoginChecker
import log.Logger
import app.paging.LoadFragment
import service.ServiceLocator
import app.ui.findScreenHost
import app.video.more.VideoMoreDialog
import app.video.more.VideoMoreDialogArgs
import business.detail.repo.DetailRepo
import com.pelneren.moss.business.detail.impl.DetailResIds
import com.pelneren.moss.business.detail.impl.ui.post.VideoPostActivity
import com.pelneren.moss.business.user.api.ILoginCheck
import com.pelneren.moss.common.util.ColorUtils
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import share.file.saveBitmapToCache
import share2.ImageShareContent
import share2.ImmutableShareEventParamsModel
import share2.MutableShareEventParamsModel
import share2.SharePanelProvider
import share2.ShareLinkContent
import share2.VideoShareContent
import ui.dialog.LoadDialogFragment
import java.io.File
import java.lang.ref.SoftReference

/**
 * Runs on each options emission and registers loginChecker with that emission's login state,
 * scoped to the fragment's view lifecycle.
 */
private fun observeLoginState(delegate: VideoRightActionButtonViewDelegate, fragment: LoadFragment, data: DetailItemData) {
    delegate.loginChecker.observe(fragment.getViewLifecycleOwner(), data.loginState())
}

class VideoRightActionButtonViewDelegate : VideoBottomActionButtonContract.ActionButtonView {
    /**
     * Both host fields are lateinit, and the getters below test isInitialized, so an unbound host
     * reads as null rather than throwing.
     */
    lateinit var _loadFragment: LoadFragment
    lateinit var _dialogFragment: LoadDialogFragment
    lateinit var model: VideoBottomActionButtonContract.ActionButtonModel

    val loginChecker: LoginChecker = LoginChecker()

    override fun getHostRoute(): LoadFragment? {
        return if (this::_loadFragment.isInitialized) _loadFragment else null
    }

    override fun getHostFragment(): LoadDialogFragment? {
        return if (this::_dialogFragment.isInitialized) _dialogFragment else null
    }

    // The page fragment when bound to one, otherwise the dialog fragment
    fun hostFragment2(): Fragment {
        // Throws UninitializedPropertyAccessException when neither host has been set.
        return if (this::_loadFragment.isInitialized) _loadFragment else _dialogFragment
    }

    override fun generateUrlContent(result: (ShareLinkContent.LinkContent) -> Unit) {
        // The callback runs after this method returns; if the host lifecycle is destroyed first,
        // the coroutine is cancelled and result is never called.
        hostFragment2().lifecycleScope.launch {
            val shareUrl = fetchShareText()

            // A null enabled value compares unequal to true, so it falls through to the visitor
            // title.
            val effectiveTitle = if (model.getEnabled().getValue() == true) {
                ColorUtils.getString(DetailResIds.string.share_title_personal)
            } else {
                ColorUtils.getString(DetailResIds.string.share_title_visitor)
            }

            // A missing agent and an empty nickname both end up with the default nickname.
            val imageTitle = model.getOptions().getValue()?.videoItem()?.agentInfo()?.let { agentInfo ->
                val nickname = agentInfo.nickname()
                if (nickname.isNullOrEmpty()) ColorUtils.getString(DetailResIds.string.default_nickname) else nickname
            } ?: ColorUtils.getString(DetailResIds.string.default_nickname)

            val imageUrl = model.getOptions().getValue()?.videoItem()?.agentInfo()?.coverUrl()

            // The share URL fills both the first and the last argument of the link content.
            result(ShareLinkContent.LinkContent(shareUrl, effectiveTitle, imageTitle, imageUrl, shareUrl))
        }
    }

    override fun getShareTitle(): String {
        val options = model.getOptions().getValue()
        val videoId = options?.videoItem()?.agentInfo()?.videoId()
        // Any null along the chain yields an empty title.
        return videoId ?: ""
    }

    override fun onShareClick() {
        hostFragment2().lifecycleScope.launch {
            // Tracked before any options are read, so the click is logged even when the item is
            // missing.
            Event("share_click").trackFragment(hostFragment2())

            val options = model.getOptions().getValue()
            val videoId = options?.videoItem()?.agentInfo()?.videoId()
            val entityId = videoId ?: ""
            val eventParams = ImmutableShareEventParamsModel(entityId = entityId, stateType = if (model.getEnabled().getValue() == true) {
                "personal"
            } else {
                "visitor"
            })

            // The delegate itself is passed as onClick, so panel callbacks come back to this
            // object. VIDEO and TEMPLATE map to "video", IMAGE to the image share type, and
            // anything else, including a null item, to the link type.
            val panelSetting = ServiceLocator.get(SharePanelProvider::class.java).createSharePanelSetting(mode = false, onClick = this@VideoRightActionButtonViewDelegate, analyticsEvent = eventParams, contentType = when (model.getOptions().getValue()?.videoItem()?.contentType()) {
                ContentType.VIDEO, ContentType.TEMPLATE -> "video"
                ContentType.IMAGE -> ImageShareContent.shareType()
                else -> ShareLinkContent.shareType()
            })
            // The same eventParams instance goes to both the panel setting and the shown panel.
            ServiceLocator.get(
                SharePanelProvider::class.java
            ).showSharePanel(setting = panelSetting, manager = hostFragment2().getChildFragmentManager(), model = eventParams)
        }
    }

    override fun generateImageContent(result: (ImageShareContent.ImageContent?) -> Unit) {
        hostFragment2().lifecycleScope.launch {
            var file: File?
            val coverUrl: String? = model.getOptions().getValue()?.videoItem()?.agentInfo()?.coverUrl()
            // Without a cover URL there is nothing to share, so the callback gets null at once.
            if (coverUrl == null || coverUrl.isEmpty()) {
                result(null)
                return@launch
            }

            // Reuse the file cached for this cover while its soft reference is still alive
            val softRef = MediaCaches.fileCache.get(coverUrl) as SoftReference<File>?
            val cachedFile = softRef?.get()
            // Both the entry and its referent must be present; a referent already cleared by the
            // collector falls through to a fresh download.
            file = if (softRef != null && cachedFile != null) {
                Logger.debug("DetailShare") { "get image file from cache $cachedFile" }
                cachedFile
            } else {
                // submit().get() blocks until Glide delivers the bitmap, so it runs on the IO
                // dispatcher instead of the fragment's main-bound scope.
                withContext(Dispatchers.IO) {
                    ColorUtils.tryOrNull { saveBitmapToCache(Glide.with(hostFragment2()).asBitmap().load(coverUrl).submit().get()) }
                }
            }

            if (file == null) {
                result(null)
            } else {
                // Also runs on a cache hit, replacing the entry with a new soft reference to the
                // same file.
                MediaCaches.fileCache.put(coverUrl, SoftReference(file))
                // fetchShareText suspends, so the image content is delivered only after the share
                // text has loaded.
                result(
                    ImageShareContent.ImageContent(file = file, message = fetchShareText()))
            }
        }
    }

    override fun onRetry() {
        // Without a screen host the whole action, tracking included, is skipped.
        val screenHost = findScreenHost(hostFragment2()) ?: return

        Event(
            "video_like_click", mapOf<String?, Any?>(
                "video_id" to (model.getOptions().getValue()?.videoItem()?.agentInfo()?.videoId() ?: ""),
                "state_type" to if (model.getEnabled().getValue() == true) "personal" else "visitor",
                "is_like" to model.getOptions().getValue()?.likeState()?.getValue()?.let { boolToInt(it.isLiked) }.orDefault()
            )).trackFragment(hostFragment2())

        val likeStateLike = model.getOptions().getValue()?.likeState()?.getValue()
        // Only a non-null, liked state selects the logged-in binding; a null state goes to
        // bindLoggedOut. Both casts fail with ClassCastException if the host does not implement
        // ILoginCheck.
        if (likeStateLike != null && likeStateLike.isLiked) {
            loginChecker.bindLoggedIn(hostFragment2() as ILoginCheck, screenHost)
        } else {
            loginChecker.bindLoggedOut(hostFragment2() as ILoginCheck, screenHost)
        }
    }

    /**
     * Returns a list of zero or one item, depending on whether the options hold a video item.
     */
    override fun requireContactsDefault(): List<VideoItem> {
        val list = mutableListOf<VideoItem>()

        model.getOptions().getValue()?.videoItem()?.let(list::add)

        return list
    }

    override fun getAnalyticsEvent(): MutableShareEventParamsModel {
        return super.getAnalyticsEvent()
    }

    override fun generateVideoContent(result: (VideoShareContent.VideoContent?) -> Unit) {
        hostFragment2().lifecycleScope.launch {
            // Fall back to the first resource url of the video detail when the item has no video url
            val videoUrl = model.getOptions().getValue()?.videoItem()?.agentInfo()?.let { agentInfo ->
                agentInfo.videoUrl().url().takeIf { it.isNotEmpty() }
                    ?: DetailRepo.getVideoDetails(listOf(agentInfo.videoId()))
                        ?.takeIf { it.isSuccessful() }
                        ?.data()
                        ?.videos()
                        ?.map { it.playUrl() }
                        ?.firstOrNull()
            }
            // An empty primary URL already triggered the repository lookup; reaching here empty or
            // null means that lookup produced nothing usable.
            if (videoUrl == null || videoUrl.isEmpty()) {
                result(null)
                return@launch
            }

            val mediaAddFile = MediaCaches.uriCache.get(videoUrl) as SoftReference<Uri?>?
            var mediaFile: Uri? = null

            // The also block stores the referent in mediaFile during the check, so a hit needs no
            // second read of the reference.
            if (mediaAddFile != null && mediaAddFile.get()
                    .also { mediaFile = it } != null
            ) {
                val outFile = mediaFile
                Logger.debug("DetailShare") { "get video uri from cache " + outFile }
            } else {
                // await suspends until the provider resolves the URIs; an empty result becomes
                // null through firstOrNull.
                mediaFile = ServiceLocator.get(SharePanelProvider::class.java).getVideoUris(fragment = hostFragment2(), urls = listOf(videoUrl)).await().firstOrNull()
            }

            if (mediaFile == null) {
                result(null)
            } else {
                // Caches the URI under the video URL, so a later share can skip resolving it while
                // the soft reference survives.
                MediaCaches.uriCache.put(videoUrl, SoftReference<Uri?>(mediaFile))
                result(
                    VideoShareContent.VideoContent(file = mediaFile!!, message = fetchShareText()))
            }
        }
    }

    /**
     * Uses the video id as roomId, or an empty string when it is missing, together with the
     * model's button text.
     */
    private suspend fun fetchShareText(): String {
        return ServiceLocator.get(SharePanelProvider::class.java).loadShareText(
            roomId = model.getOptions().getValue()?.videoItem()?.agentInfo()?.videoId() ?: "", buttonId = model.getButtonText()
        )
    }

    /**
     * The click is tracked even when there is no item, and the method returns before the dialog is
     * shown.
     */
    override fun onShow() {
        Event("download_click").trackFragment(hostFragment2())

        val item = model.getOptions().getValue()?.videoItem() ?: return

        // The dialog gets a single-item list and is limited to the download action.
        ServiceLocator.get(VideoMoreDialog::class.java).show(
            manager = hostFragment2().getChildFragmentManager(),
            args = VideoMoreDialogArgs(feedItemBeans = mutableListOf(
                item), onlyShowDownload = true)
        )
    }

    /**
     * Both fields are assigned before observing, so observer callbacks and later actions can read
     * model and the page host.
     */
    override fun LoadFragment.bind(model: VideoBottomActionButtonContract.ActionButtonModel) {
        _loadFragment = this
        this@VideoRightActionButtonViewDelegate.model = model

        val options = model.getOptions()
        options.observe(getViewLifecycleOwner()) { data -> observeLoginState(this@VideoRightActionButtonViewDelegate, this@bind, data) }
    }

    override fun onDestroyView() {
        // Does nothing when options hold no video item.
        val item = model.getOptions().getValue()?.videoItem() ?: return

        Event("video_post_click", mapOf("video_id" to (item.agentInfo()?.videoId() ?: ""))).trackFragment(hostFragment2())
        // The host is cast to ILoginCheck to start the post activity with this item.
        VideoPostActivity.start(hostFragment2() as ILoginCheck, data = item)
    }
}
