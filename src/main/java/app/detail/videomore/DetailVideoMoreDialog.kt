/*
 * Shows a bottom-sheet menu of actions for one or more feed items: favorite, add to or remove from
 * a folder, feedback, delete, copy link, download with or without watermark, use as a creation
 * source, report and open the post. The binding receives both the dialog and its view model, so
 * the layout can reach the public click handlers, while the action row is a MultiTypeAdapter fed
 * by the view model's actionItems and routed through onActionItemClick. The view model is built by
 * its Factory from the VideoMoreDialogArgs that the companion show() writes into the fragment
 * arguments. Single-item state comes from the first feed item, while download URLs and
 * showOpenPost look at every item, so show() refuses an empty item list before the dialog exists.
 */
package app.detail.videomore

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.detail.impl.R
import com.pelneren.moss.business.detail.impl.ui.post.VideoPostActivity
import com.pelneren.moss.common.uikit.widget.CommonButton
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.simpleClassName
import com.pelneren.moss.common.util.safeDismiss
import detail.binding.DetailVideoMoreBinding
import app.account.AccountManager
import app.analytics.Event
import app.bean.MediaType
import business.detail.repo.DetailRepo
import app.common.util.dp
import coroutine.AppDispatchers
import app.creation.CreateFlow
import app.detail.videomore.ActionItemBinder.ActionItem
import app.AppContext
import app.common.util.runOnTopActivity
import app.event.RemovedFromFolderEvent
import app.generation.CreateParam2
import app.generation.CreateType
import app.generation.ImageData
import com.pelneren.moss.common.util.safeDismissAllowingStateLoss
import coroutine.ioDispatcher
import network.result.isSuccessful
import events.VideoDeleteEvent
import app.favorite.FavoriteStateStore
import app.ui.findEventHost
import log.Logger
import network.result.isSuccess
import network.result.requireData
import app.paging.BaseViewModel
import service.ServiceLocator
import app.setting.provider.ReportDialogArgs
import app.settings.AppSettingService
import share2.SharePanelProvider
import app.paging.StateViewModel
import app.state.ItemStateViewModel
import app.state.StateViewModelImpl
import app.subscribe.WalletFeature
import ui.dialog.BaseBottomSheetDialogFragment
import args.readArgument
import args.writeArgument
import buttons.ActionButton
import event.EventModel
import ui.dialog.ConfirmDialogFragment
import login.UserApi
import login.ActivityDelegate
import app.video.more.VideoMoreDialogArgs
import videofeed.VideoFeedHost
import videofeed.VideoListArgs
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class DetailVideoMoreDialog : BaseBottomSheetDialogFragment(), UserApi by ActivityDelegate() {

    /**
     * Constant backing the draggable override below.
     */
    private val isAllowGesture = true

    /**
     * Constant backing the dismissOnTouchOutside override.
     */
    private val isDismissible = true

    /**
     * The factory reads the arguments written by show(); the !! throws if the dialog was created
     * any other way and has no VideoMoreDialogArgs in its arguments.
     */
    private val viewModelLazy = viewModels<DetailVideoMoreDialogViewModel> {
        DetailVideoMoreDialogViewModel.Factory(requireArguments().readArgument<VideoMoreDialogArgs>()!!)
    }

    /**
     * Holds a layout resource, returned by layoutResId.
     */
    private val themeResId: Int = R.layout.dialog_detail_video_more

    /**
     * Shared favorite store: onViewCreated2 ties it to the view model's favoriteStateEvent, and
     * onFavoriteClick calls it to toggle the state.
     */
    val actionManager = FavoriteStateStore()

    val actionAdapter: MultiTypeAdapter by lazy { createActionAdapter() }

    /**
     * One binder handles every ActionItem; its listener forwards each click to onActionItemClick.
     */
    private fun createActionAdapter(): MultiTypeAdapter {
        return MultiTypeAdapter().apply {
            val actionBinder = ActionItemBinder().apply {
                addListener(ActionItemBinder.ActionItemListener::class, object : ActionItemBinder.ActionItemListener {
                    override fun onItemClick(item: ActionItem) {
                        onActionItemClick(item)
                    }
                })
            }
            register(ActionItem::class.java, actionBinder)
        }
    }

    /**
     * The items dispatched here come from viewModel.actionItems, so only the types added there can
     * occur.
     */
    private fun onActionItemClick(item: ActionItem) {
        when(item.type) {
            ActionItem.ActionType.FAVORITE -> onFavoriteClick()

            ActionItem.ActionType.ADD_TO_FOLDER -> {
                // The feed host is shown in childFragmentManager with this video's id; the dialog
                // stays open and only dismisses when the host calls onResolveFolder.
                ServiceLocator.get<VideoFeedHost>().showFeed(
                    fm = childFragmentManager,
                    args = VideoListArgs(videoIds = listOf(viewModel.feedItem.videoId)),
                    onResolveFolder = {
                        safeDismiss()
                    }
                )
            }
            ActionItem.ActionType.REMOVE_FROM_FOLDER -> {
                // The removal sends the itemId, while the posted event carries the folder id and
                // the videoId. On a failed result the loading is hidden and the dialog stays open
                // with no toast.
                lifecycleScope.launch {
                    this@DetailVideoMoreDialog.showLoading()
                    val result = withContext(ioDispatcher()) {
                        ServiceLocator.get<VideoFeedHost>().removeFromFolder(listOf(viewModel.feedItem.itemId))
                    }
                    this@DetailVideoMoreDialog.hideLoading()
                    if (result.isSuccessful()) {
                        EventBus.getDefault().post(
                            RemovedFromFolderEvent(
                                viewModel.args.folderId,
                                listOf(viewModel.feedItem.videoId)
                            )
                        )
                        // Runs after a network round trip, when the fragment state may already be
                        // saved, hence the state-loss-tolerant dismiss.
                        safeDismissAllowingStateLoss()
                        // The toast goes through the top activity because this dialog has just
                        // been dismissed.
                        runOnTopActivity {
                            ColorUtils.showToast(R.string.remove_from_folder_success)
                            true
                        }
                    }
                }
            }
            ActionItem.ActionType.FEEDBACK -> onFeedbackClick()
            ActionItem.ActionType.DELETE -> onDeleteClick()
        }
    }

    override val draggable: Boolean
        get() = isAllowGesture

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)
        // Listeners are registered before the favorite store starts observing the view model's
        // event.
        registerListener()
        actionManager.observe(this, viewModel.favoriteStateEvent)
    }

    override val viewModel: DetailVideoMoreDialogViewModel
        get() = viewModelLazy.value

    override val layoutResId: Int
        get() = themeResId

    override fun createBinding(view: View): DetailVideoMoreBinding {
        return DetailVideoMoreBinding.bind(view).apply {
            dialog = this@DetailVideoMoreDialog
            viewModel = this@DetailVideoMoreDialog.viewModel
            // The view lifecycle owner lets LiveData in the layout, such as showSubscribeWall,
            // update the bound views.
            lifecycleOwner = viewLifecycleOwner
        }
    }

    fun onUseAsAnimateClick() {
        // Here the click is tracked before the null check on the video, so it is logged even when
        // no video exists; onUseAsS2vClick checks first and tracks only when a video is present.
        Event("use_as_click", mapOf("function" to "a2i")).trackFragment(this)
        val item = viewModel.feedItem.video ?: return
        ServiceLocator.get<CreateFlow>().openCreatePage(
            activity = requireActivity(),
            param = CreateParam2(
                createType = CreateType.A2I,
                image = ImageData(id = item.imageKey, url = item.imageUrl),
            ),
            eventModel = EventModel(findEventHost()?.pageName() ?: "")
        )
    }

    fun onUseAsS2vClick() {
        val item = viewModel.feedItem.video ?: return
        Event("use_as_click", mapOf("function" to "s2v")).trackFragment(this)
        ServiceLocator.get<CreateFlow>().openCreatePage(
            activity = requireActivity(),
            param = CreateParam2(
                createType = CreateType.S2V,
                image = ImageData(id = item.imageKey, url = item.imageUrl),
            ),
            eventModel = EventModel(findEventHost()?.pageName() ?: "")
        )
    }

    fun onCloseClick() {
        safeDismiss()
    }

    override val dismissOnTouchOutside: Boolean
        get() = isDismissible

    fun onCopyLinkClick() {
        lifecycleScope.launch {
            // The share text is built from the video id and the entrance scene. If the fragment is
            // detached, activity is null and nothing is copied, but the dialog still dismisses and
            // shows the copied toast.
            val text = ServiceLocator.get<SharePanelProvider>().loadShareText(
                viewModel.feedItem.videoId,
                viewModel.args.entranceScene,
            )
            (activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(
                ClipData.newPlainText("Label", text)
            )
            safeDismiss()
            ColorUtils.showToast(R.string.link_copied)
        }
    }

    fun onDeleteClick() {
        // The clicked button is identified by comparing its label with confirmText, so the cancel
        // and confirm strings must differ for the confirm branch to be reachable.
        val confirmText = ColorUtils.getString(R.string.confirm_delete)
        ConfirmDialogFragment.show(
            fragmentManager = childFragmentManager,
            title = ColorUtils.getString(R.string.delete_video_title),
            desc = ColorUtils.getString(R.string.delete_video_content),
            actionButtons = listOf(
                ActionButton(ColorUtils.getString(R.string.cancel_delete)),
                ActionButton(confirmText, ColorUtils.resolveColor(R.color.detail_warning)),
            ),
            onClick = {
                if (it == confirmText) {
                    // On a failed delete nothing is shown and the dialog stays open; on success a
                    // VideoDeleteEvent with the video id lets other screens drop the item.
                    lifecycleScope.launch {
                        Event("delete_confirm").trackFragment(this@DetailVideoMoreDialog)
                        val videoId = viewModel.feedItem.videoId
                        val result = withContext(AppDispatchers.io()) { DetailRepo.deleteVideo(videoId) }
                        if (result.isSuccess()) {
                            EventBus.getDefault().post(VideoDeleteEvent(itemId = videoId))
                            safeDismiss()
                        }
                    }
                }
            }
        )
        // Tracked when the confirmation opens, before the user chooses.
        Event("delete_click").trackFragment(this)
    }

    fun onDownloadWithWatermarkClick() {
        // The confirm event is logged even if the download later fails.
        logDownloadConfirm(true)
        lifecycleScope.launch {
            // 下载带水印视频
            viewModel.prepareWatermarkUrls()
            // When every URL is still empty after preparation, the failure toast is shown and the
            // coroutine returns before dismissing, so the dialog stays open.
            if (viewModel.watermarkUrls.all { it.isEmpty() }) {
                ColorUtils.showToast(R.string.download_failed)
                return@launch
            }
            val uris = viewModel.watermarkUrls
            val result = ServiceLocator.get<SharePanelProvider>()
                .pickImages(this@DetailVideoMoreDialog, uris).await()
            if (result.isNotEmpty()) {
                ColorUtils.showToast(R.string.download_success)
            } else {
                ColorUtils.showToast(R.string.download_failed)
            }
            // A non-empty list from pickImages counts as success (result_type 1); an empty one
            // logs 0.
            logDownloadResult(if (result.isNotEmpty()) 1 else 0)
            safeDismiss()
        }
    }

    fun onDownloadWithoutWatermarkClick() {
        logDownloadConfirm(false)
        // Only an explicit true value routes to the wallet; a null value, such as before wallet
        // info arrives, counts as not walled and the download goes ahead.
        if (viewModel.showSubscribeWall.value == true) {
            ServiceLocator.get<WalletFeature>().trackEvent(
                context = requireContext(),
                eventModel = EventModel(
                    parentFragment?.findEventHost()?.pageName() ?: ""
                )
            )
        } else {
            lifecycleScope.launch {
                // 下载无水印视频
                viewModel.prepareNoWatermarkUrls()
                if (viewModel.noWatermarkUrls.all { it.isEmpty() }) {
                    ColorUtils.showToast(R.string.download_failed)
                    return@launch
                }
                val result = ServiceLocator.get<SharePanelProvider>()
                    .pickImages(this@DetailVideoMoreDialog, viewModel.noWatermarkUrls).await()
                if (result.isNotEmpty()) {
                    ColorUtils.showToast(R.string.download_success)
                } else {
                    ColorUtils.showToast(R.string.download_failed)
                }
                logDownloadResult(if (result.isNotEmpty()) 1 else 0)
                Logger.info(simpleClassName()) { "下载完成:$result" }
                safeDismiss()
            }
        }
    }

    /**
     * The batch flag picks the event name, and watermark_type is 1 for the watermarked option. The
     * event goes to the parent fragment when there is one, otherwise to the activity, and is
     * dropped if both are null.
     */
    private fun logDownloadConfirm(clickWatermark: Boolean) {
        (if (viewModel.args.isBatchOperation) {
            Event("selection_download_confirm_click", mapOf("watermark_type" to if (clickWatermark) 1 else 0))
        } else {
            Event("download_confirm_click", mapOf("watermark_type" to if (clickWatermark) 1 else 0))
        }).let {
            parentFragment?.apply { it.trackFragment(this) }
                ?: activity?.apply { it.trackActivity(this) }
        }
    }

    /**
     * type is 1 when the share provider returned files and 0 otherwise, with the same event target
     * choice as logDownloadConfirm.
     */
    private fun logDownloadResult(type: Int) {
        (if (viewModel.args.isBatchOperation) {
            Event("selection_download_result", mapOf("result_type" to type))
        } else {
            Event("download_result", mapOf("result_type" to type))
        }).let {
            parentFragment?.apply { it.trackFragment(this) }
                ?: activity?.apply { it.trackActivity(this) }
        }
    }

    fun onFavoriteClick() {
        lifecycleScope.launch {
            // Without an event host the click does nothing. A null or non-favorite state calls
            // fetchFavorite, otherwise refreshFavorite, and the dialog closes only when the result
            // is a success.
            val host = findEventHost() ?: return@launch
            val state = viewModel.favoriteState.value
            val result = if (state == null || !state.isFavorite) {
                actionManager.fetchFavorite(this@DetailVideoMoreDialog, host).await()
            } else {
                actionManager.refreshFavorite(this@DetailVideoMoreDialog, host).await()
            }
            if (result.isSuccess) { safeDismiss() }
        }
    }

    fun onFeedbackClick() {
        checkLogin {
            if (it) {
                // The report dialog is shown on parentFragmentManager rather than this dialog's
                // child manager, so it is not tied to this dialog, which is dismissed right after.
                ServiceLocator.get<AppSettingService>().showDialog(parentFragmentManager, ReportDialogArgs(
                    reportType = ReportDialogArgs.ReportType.FEEDBACK,
                    videoItem = viewModel.feedItem,
                ))
                safeDismiss()
            }
        }
    }

    fun onReportClick() {
        // The report click is tracked before the login check, so it is logged even if the user
        // declines to log in.
        Event("report_click").trackFragment(this)
        checkLogin {
            if (it) {
                ServiceLocator.get<AppSettingService>().showDialog(parentFragmentManager, ReportDialogArgs(
                    reportType = ReportDialogArgs.ReportType.REPORT,
                    videoItem = viewModel.feedItem,
                ))
                safeDismiss()
            }
        }
    }

    fun onOpenPost() {
        // Opens the post screen for the first item, then dismisses.
        VideoPostActivity.open(this, viewModel.feedItem)
        safeDismiss()
    }

    companion object {

        /**
         * 弹出对话框
         */
        fun show(fragmentManager: FragmentManager, args: VideoMoreDialogArgs) {
            // An empty list never opens the dialog; the view model calls first() on it and would
            // throw.
            if (args.feedItemBeans.isEmpty()) {
                return
            }
            DetailVideoMoreDialog().apply {
                this.arguments = Bundle().also {
                    it.writeArgument(args)
                }
            }.show(fragmentManager, "DetailVideoMoreDialog")
        }
    }

    /**
     * Per-item state is delegated to a StateViewModelImpl built from the first feed item, which is
     * where favoriteState and feedItem used here are read from.
     */
    class DetailVideoMoreDialogViewModel(val args: VideoMoreDialogArgs) :
        StateViewModel(), ItemStateViewModel by StateViewModelImpl(args.feedItemBeans.first()) {

        /**
         * Compares the first item's agent user id with the logged-in user; if the item has no
         * agent info and no user is logged in, null equals null and the result is true.
         */
        val isMine: Boolean =
            args.feedItemBeans.first().agentInfo?.userId == AccountManager.currentUser()?.userId

        /** A user without a subscription (status 0) meets the subscribe wall. */
        val showSubscribeWall: LiveData<Boolean> =
            ServiceLocator.get<WalletFeature>().walletInfoLiveData().map { it.subscribeStatus == 0 }

        /**
         * The three flags split on entranceScene "folder": inside a folder only remove is offered,
         * elsewhere delete and add-to-folder.
         */
        val showDelete: Boolean = args.entranceScene != "folder"

        val showAddToFolder: Boolean = args.entranceScene != "folder"

        val showRemoveFromFolder: Boolean = args.entranceScene == "folder"

        /**
         * Title and selected are read once from favoriteState at construction and are not updated
         * by this list. Each insert at index 1 pushes earlier inserts right: outside a folder
         * [FAVORITE, FEEDBACK] becomes [FAVORITE, DELETE, FEEDBACK], then [FAVORITE,
         * ADD_TO_FOLDER, DELETE, FEEDBACK]; inside one it is [FAVORITE, REMOVE_FROM_FOLDER,
         * FEEDBACK].
         */
        val actionItems: List<ActionItem> = mutableListOf(
            ActionItem(
                type = ActionItem.ActionType.FAVORITE,
                title = favoriteState.value?.actionLabel ?: "",
                icon = StateListDrawable().apply {
                    // The selected state must be added first, because the empty state set added
                    // next matches any state and the first match wins.
                    addState(
                        intArrayOf(android.R.attr.state_selected),
                        ColorUtils.getDrawable(R.drawable.ic_favorite_selected)!!
                    )
                    addState(intArrayOf(), ColorUtils.getDrawable(R.drawable.ic_favorite_normal)!!)
                },
                selected = favoriteState.value?.isFavorite ?: false
            ),
            ActionItem(
                ActionItem.ActionType.FEEDBACK,
                ColorUtils.getString(R.string.feedback),
                ColorUtils.getDrawable(R.drawable.ic_feedback)!!
            )
        ).apply {
            if (showDelete) {
                add(
                    1,
                    ActionItem(
                        ActionItem.ActionType.DELETE,
                        ColorUtils.getString(R.string.action_delete),
                        ColorUtils.getDrawable(R.drawable.ic_delete)!!
                    )
                )
            }
            if (showAddToFolder) {
                add(
                    1,
                    ActionItem(
                        ActionItem.ActionType.ADD_TO_FOLDER,
                        ColorUtils.getString(R.string.add_to_folder),
                        ColorUtils.getDrawable(R.drawable.ic_add_to_folder)!!
                    )
                )
            }
            if (showRemoveFromFolder) {
                add(
                    1,
                    ActionItem(
                        ActionItem.ActionType.REMOVE_FROM_FOLDER,
                        ColorUtils.getString(R.string.remove_from_folder),
                        ColorUtils.getDrawable(R.drawable.ic_remove_from_folder)!!
                    )
                )
            }
            // Items share the screen width minus the horizontal padding equally
            val itemWidth = (ColorUtils.getScreenWidth(AppContext.context) - 12.dp * 2) / size
            // Integer division, for example a 1080 px screen at density 3 with four items gives
            // (1080 - 72) / 4 = 252 px each.
            forEach { it.width = itemWidth }
        }

        /**
         * Picks the title by isMine, so it reflects the first item's owner only.
         */
        val title: String = if (!isMine) {
            ColorUtils.getString(R.string.video_more_title_other)
        } else {
            ColorUtils.getString(R.string.video_more_title_mine)
        }

        /**
         * One entry per feed item, with "" where a URL is missing; var so fetchDownloadUrl can
         * replace both lists.
         */
        var watermarkUrls: List<String> = args.feedItemBeans.map { it.video?.urls?.downloadURLWithWatermark ?: "" }

        var noWatermarkUrls: List<String> = args.feedItemBeans.map { it.video?.urls?.downloadURLWithoutWatermark ?: "" }

        val isImage: Boolean = args.feedItemBeans.first().mediaType == MediaType.IMAGE

        /**
         * Because show() guarantees at least one item, both mapped lists are never empty, so this
         * reduces to !isImage even when every URL is "".
         */
        val showDownload: Boolean = (watermarkUrls.isNotEmpty() || noWatermarkUrls.isNotEmpty()) && !isImage

        /**
         * True only if every item's agent user id equals the current user's, with the same
         * null-equals-null case as isMine.
         */
        val showOpenPost: Boolean = args.feedItemBeans.all {
            it.agentInfo?.userId == AccountManager.currentUser()?.userId
        }

        suspend fun prepareWatermarkUrls() {
            // Any single non-empty URL skips the fetch, so a partly filled list is used as it is;
            // only an all-empty list triggers the batch request.
            if (!watermarkUrls.isNullOrEmpty() && watermarkUrls.any { !it.isNullOrEmpty() }) {
                return
            }
            fetchDownloadUrl()
        }

        suspend fun prepareNoWatermarkUrls() {
            // A fetch triggered by either prepare method fills both lists, so the other method can
            // then return early.
            if (!noWatermarkUrls.isNullOrEmpty() && noWatermarkUrls.any { !it.isNullOrEmpty() }) {
                return
            }
            fetchDownloadUrl()
        }

        private suspend fun fetchDownloadUrl() {
            // The request runs on IO and the lists are assigned on main. On failure both lists
            // keep their old values, so the caller's all-empty check shows the failure toast.
            val downloadResult = withContext(AppDispatchers.io()) {
                DetailRepo.batchDownloadVideos(args.feedItemBeans.map { it.videoId })
            }
            withContext(AppDispatchers.main()) {
                if (downloadResult.isSuccess()) {
                    // The new lists follow the order and length of the response's urls, not of
                    // feedItemBeans.
                    watermarkUrls = downloadResult!!.requireData().urls.map { it.downloadURLWithWatermark }
                    noWatermarkUrls = downloadResult!!.requireData().urls.map { it.downloadURLWithoutWatermark }
                }
            }
        }

        /**
         * Ignores modelClass and always builds this view model with the stored args, hence the
         * unchecked cast.
         */
        class Factory(@JvmField val args: VideoMoreDialogArgs) : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return DetailVideoMoreDialogViewModel(args) as T
            }
        }
    }
}
