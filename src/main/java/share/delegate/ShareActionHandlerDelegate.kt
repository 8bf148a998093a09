/*
 * Handles taps on share panel items, and the activity, exit callback and optional prepared image
 * must be set through init before any other call. handleShare sends items in the special group,
 * and MORE, to dispatchShare. dispatchShare picks the content kind by a type string, waits for the
 * item's modelGenerator to deliver content, wraps it in a ShareModel and starts ShareProxyActivity
 * through launchShare. Other items go to handleActionClick, which downloads, reports or copies a
 * link in place. exitFunc is invoked once an action completes, or when content is null and
 * showInvalidParamError runs.
 */
package share.delegate

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.account.AccountManager
import app.analytics.Event
import app.AppContext
import com.pelneren.moss.business.share.impl.R
import com.pelneren.moss.business.share.impl.ui.ShareProxyActivity
import com.pelneren.moss.common.util.ColorUtils
import kotlinx.coroutines.launch
import app.setting.provider.VideoRef
import service.ServiceLocator
import app.settings.AppSettingService
import share2.ImageShareItem
import share2.ImageShareItem.ImageShareContent as ImageContent
import share2.ImmutableShareEventParamsModel
import share2.ShareItem
import share2.ShareLinkContent
import share2.SharePanelProvider
import share2.ShareModel
import share2.ShareType
import share2.VideoShareContent
import app.video.more.VideoMoreDialogArgs
import app.video.more.VideoDetailNavigator

class ShareActionHandlerDelegate : ShareActionHandler {
    /**
     * Set by init. Reading this or exitFunc before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: FragmentActivity
    lateinit var exitFunc: () -> Unit
    /**
     * When non-null, image shares use it directly instead of waiting for addShareCallback.
     */
    var shareResult: ImageContent? = null


    override fun init(activity: FragmentActivity, shareResult: ImageContent?, exitFunc: () -> Unit) {
        this.activity = activity
        this.exitFunc = exitFunc
        this.shareResult = shareResult
    }

    override fun handleShare(item: ShareItem, shareContentType: String, immutableShareEventParamsModel: ImmutableShareEventParamsModel?) {
        when {
            item.isInSpecialGroup() || item.shareType == ShareType.MORE -> {
                // Only TIKTOK and INS keep the caller's content type. Any other type is shared as
                // a link, so MORE with "video" becomes ShareLinkContent.linkType.
                val type = if (item.shareType in listOf(ShareType.TIKTOK, ShareType.INS)) shareContentType else ShareLinkContent.linkType
                dispatchShare(item, type)
            }
            else -> {
                handleActionClick(item, immutableShareEventParamsModel)
            }
        }
    }


    /**
     * The toast is skipped in the sandbox state, but exitFunc runs either way.
     */
    fun showInvalidParamError() {
        if (!AppContext.state.isSandbox) {
            ColorUtils.showToast("分享参数存在问题，请检查")
        }
        exitFunc.invoke()
    }

    fun handleActionClick(item: ShareItem, immutableShareEventParamsModel: ImmutableShareEventParamsModel?) {
        // hostRoute wins over hostFragment. If both are null the method returns without tracking
        // or exiting.
        val fragment: Fragment = (item.modelGenerator.hostRoute ?: item.modelGenerator.hostFragment) ?: return
        // COPY_LINK is counted later by reportShareClick, once its content has arrived.
        if (item.shareType != ShareType.COPY_LINK) {
            Event("share_popup_click", mutableMapOf("share_type" to item.shareType.name)).trackFragment(fragment)
        }

        when (item.shareType) {
            ShareType.DOWN_LOAD -> {
                val videoItems = item.modelGenerator.contacts
                val fragmentManager = fragment.childFragmentManager
                // The first contact whose agent id differs from the current user's starts one
                // download of every contact's watermarked URL, then the method returns, so the
                // panel below is skipped.
                for (videoItem in videoItems) {
                    val userId = videoItem.agentInfo?.userId.toString()
                    if (userId != AccountManager.currentUser()?.userId) {
                        fragment.lifecycleScope.launch {
                            val result = ServiceLocator.get(SharePanelProvider::class.java).pickImages(fragment,
                                item.modelGenerator.contacts.mapNotNull { it.video?.urls?.downloadURLWithWatermark }).await()
                            // A non-empty pick result counts as success and closes the panel. On
                            // failure the panel stays open.
                            if (result.isNotEmpty()) {
                                exitFunc()
                                ColorUtils.showToast(R.string.share_download_success)
                            } else {
                                ColorUtils.showToast(R.string.share_download_failed)
                            }
                        }
                        return
                    }
                }
                // Reached only when no contact triggered a download, for example an empty list or
                // all contacts owned by the current user.
                ServiceLocator.get(VideoDetailNavigator::class.java).openPanel(
                    fragmentManager,
                    VideoMoreDialogArgs(item.modelGenerator.contacts),
                )
                exitFunc()
            }
            ShareType.REPORT -> {
                // The web page is built from the item's shareTitle.
                ServiceLocator.get(AppSettingService::class.java).launchWebPage(activity, VideoRef(item.modelGenerator.shareTitle))
                exitFunc()
            }
            ShareType.COPY_LINK -> {
                item.modelGenerator.addOptionsCallback { content ->
                    if (content == null) {
                        showInvalidParamError()
                    } else {
                        reportShareClick(item)
                        // The safe cast and clipboard?. mean a missing service just skips
                        // setPrimaryClip without throwing.
                        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        val clip = ClipData.newPlainText("Label", content.copyUrlContent)
                        clipboard?.setPrimaryClip(clip)
                        ColorUtils.showToast(R.string.share_link_copied)
                        exitFunc()
                    }
                }
            }
            else -> {
                // 其他未处理事件吧
            }
        }
    }

    fun launchShare(shareModel: ShareModel) {
        ShareProxyActivity.start(activity, shareModel)
        // MORE leaves the panel open after starting the proxy activity. Every other type closes
        // it.
        if (shareModel.shareType != ShareType.MORE) {
            exitFunc()
        }
    }

    fun reportShareClick(item: ShareItem) {
        val fragment: Fragment = (item.modelGenerator.hostRoute ?: item.modelGenerator.hostFragment) ?: return
        // Sends the same event as handleActionClick and returns silently when no host fragment
        // exists.
        Event("share_popup_click", mutableMapOf("share_type" to item.shareType.name)).trackFragment(fragment)
    }

    fun dispatchShare(item: ShareItem, contentType: String) {
        // A content type matching no branch does nothing, and exitFunc is not called.
        when (contentType) {
            ImageShareItem.type -> {
                // Both paths track the click, but the callback path also tracks it when content is
                // null.
                if(shareResult != null){
                    launchShare(ImageShareItem(
                        item.shareType,
                        shareResult!!,
                        item.immutableShareEventParamsModel
                    ))
                    reportShareClick(item)
                }else{
                    item.modelGenerator.addShareCallback { content ->
                        if (content == null) {
                            showInvalidParamError()
                        } else {
                            launchShare(ImageShareItem(item.shareType, content, item.immutableShareEventParamsModel))
                        }
                        reportShareClick(item)
                    }
                }
            }
            "video" -> {
                // Video content comes from addResultCallback. A click is tracked only when content
                // is non-null.
                item.modelGenerator.addResultCallback { content ->
                    if (content == null) {
                        showInvalidParamError()
                    } else {
                        launchShare(VideoShareContent(item.shareType, content, item.immutableShareEventParamsModel))
                        reportShareClick(item)
                    }
                }
            }
            ShareLinkContent.linkType -> {
                item.modelGenerator.addOptionsCallback { content ->
                    if (content == null) {
                        showInvalidParamError()
                    } else {
                        launchShare(ShareLinkContent(item.shareType, content, item.immutableShareEventParamsModel))
                        reportShareClick(item)
                    }
                }
            }
        }
    }

}
