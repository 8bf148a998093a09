package binder

import app.paging.BaseFragment
import app.ui.LoginFlow
import app.ui.ViewModelHost
import app.video.more.VideoDetailNavigator
import app.video.more.VideoMoreDialogArgs
import like.LikeHelper
import panel.ActionPanel
import service.ServiceLocator
import app.bean.MediaType
import share2.ImageShareItem
import share2.ImmutableShareEventParamsModel
import share2.ShareContentGenerator
import share2.SharePanelProvider
import share2.VideoShareContent

/**
 * The detail page's interactions: [like] likes the video (or takes the like back) through the like
 * store, which shows the new state at once and rolls it back if the server refuses; [download]
 * opens the more panel with only its download actions. The page is the login flow and event host
 * the like goes through.
 */
class InteractionDelegate : InteractionBinder.Host {
    private val likeHelper = LikeHelper()
    private var fragment: BaseFragment? = null
    private var model: InteractionBinder.Model? = null

    override fun BaseFragment.bindInteraction(model: InteractionBinder.Model) {
        fragment = this
        this@InteractionDelegate.model = model
        likeHelper.observe(viewLifecycleOwner, model.likeUpdate)
    }

    override fun actionPanel(): ActionPanel? = null

    override fun like() {
        val page = fragment ?: return
        val login = page as? LoginFlow ?: return
        val host = page as? ViewModelHost<*> ?: return
        if (model?.likeUpdate?.value?.state?.isLiked == true) likeHelper.unlike(login, host) else likeHelper.like(login, host)
    }

    override fun download() {
        val page = fragment ?: return
        val item = model?.videoBean ?: return
        ServiceLocator.get(VideoDetailNavigator::class.java).openPanel(
            page.childFragmentManager,
            VideoMoreDialogArgs(listOf(item), onlyShowDownload = true),
        )
    }

    /** Opens the share panel for the video; the page makes the content it shares. */
    override fun share() {
        val page = fragment ?: return
        val generator = page as? ShareContentGenerator ?: return
        val item = model?.videoBean ?: return
        val eventParams = ImmutableShareEventParamsModel(entityId = item.videoId)
        val type = if (item.mediaType == MediaType.IMAGE) ImageShareItem.type else VideoShareContent.VIDEO_TYPE
        val provider = ServiceLocator.get(SharePanelProvider::class.java)
        provider.showSharePanel(provider.createSharePanelSetting(false, generator, eventParams, type), page.childFragmentManager, eventParams)
    }

    /** The app has no comments: nothing opens. */
    override fun comment() = Unit
}
