/*
 * Shows a bottom sheet that saves one or more feed videos with or without a watermark. show()
 * packs VideoMoreDialogArgs into the arguments, and the nested ViewModel turns them into two
 * parallel URL lists, a clickable rules hint and LiveData for the download step and the
 * subscription check; the layout binds to both the dialog and that model. A download first fetches
 * URLs in batch when the current list has none usable, then hands them to the share panel's
 * pickImages, toasts and tracks the outcome, and dismisses. Saving without a watermark can first
 * open the subscribe page or a one-time rules confirmation instead. UserApi calls are forwarded to
 * an ActivityDelegate.
 */
package app.detail.videomore

import app.account.AccountManager
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.common.util.AppFrontBackHelper
import ui.dialog.BaseBottomSheetDialogFragment
import ui.dialog.BaseDialogFragment
import app.paging.BaseFragment
import com.pelneren.moss.business.detail.impl.R
import com.pelneren.moss.common.ui.activity.BaseActivity
import com.pelneren.moss.common.util.R as CommonR
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.safeDismiss
import com.pelneren.moss.common.util.showToast
import com.pelneren.moss.common.util.simpleClassName
import buttons.ActionButton
import ui.dialog.ConfirmDialogFragment
import coroutine.AppDispatchers
import databinding.DetailVideoDownloadBinding
import detail.DetailItem
import detail.DetailItemData
import event.EventModel
import app.ui.LoginConfig
import app.ui.findEventHost
import args.readArgument
import args.writeArgument
import login.ActivityDelegate
import login.UserApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import service.ServiceLocator
import log.Logger
import app.bean.MediaType
import network.result.isSuccess
import network.result.requireData
import app.video.more.VideoMoreDialogArgs
import business.detail.repo.DetailRepo
import app.settings.AppSettingService
import share2.SharePanelProvider
import app.analytics.Event
import tracker.resultTypeOf
import app.paging.StateViewModel
import app.subscribe.WalletFeature
import webcontainer.WebContainerFactory

/**
 * 用于下载的弹窗
 */
class DetailVideoDownloadDialog : BaseBottomSheetDialogFragment(), UserApi {

    companion object {
        fun show(fragmentManager: FragmentManager, args: VideoMoreDialogArgs) {
            // An empty list returns before any dialog exists, so the ViewModel can read
            // feedItemBeans.first() without an empty check.
            if (args.feedItemBeans.isEmpty()) return
            val dialog = DetailVideoDownloadDialog()
            val bundle = Bundle()
            bundle.writeArgument(args)
            dialog.arguments = bundle
            dialog.show(fragmentManager, "DetailVideoMoreDialog")
        }
    }

    override val layoutResId: Int
        get() = R.layout.detail_video_download_dialog

    /**
     * Safe cast of the base binding that yields null when no binding is set or it has another
     * type, so callers use ?. as onViewCreated does.
     */
    fun getBinding(): DetailVideoDownloadBinding? {
        return binding as? DetailVideoDownloadBinding
    }

    override val viewModel by viewModels<ViewModel> {
        // Arguments exist only when the dialog is created through show(); readArgument
        // returning null throws here.
        ViewModel.ViewModelFactory(requireArguments().readArgument<VideoMoreDialogArgs>()!!)
    }

    /**
     * Holds the state shared by the layout and the click handlers. The DetailItem members come
     * from the first feed item only, even for batch operations. Properties and init blocks run in
     * declaration order, so everything an init block reads is declared above it.
     */
    class ViewModel(val args: VideoMoreDialogArgs) : StateViewModel(),
        DetailItem by DetailItemData(args.feedItemBeans.first()) {

        /**
         * Download step read by onDownloadButtonClick: 0 saves with watermark and any other value
         * saves without. onDownloadClicked sets 1 once the rules are confirmed, and
         * resetDownloadState sets it back to 0.
         */
        val downloadState = MutableLiveData<Int>(0)
        /**
         * Compares only the first item's owner with the signed-in user; when both user ids are
         * null the comparison is also true.
         */
        val isOwnVideo =
            args.feedItemBeans.first().agentInfo?.userId == AccountManager.currentUser()?.userId
        /**
         * The label is chosen once, when the ViewModel is built, and does not follow later login
         * changes.
         */
        val buttonText = if (!isOwnVideo) {
            ColorUtils.getString(R.string.detail_download_title)
        } else {
            ColorUtils.getString(R.string.detail_download_title_own)
        }
        /**
         * True when the wallet's subscribeStatus equals 0, which makes onDownloadClicked open the
         * subscribe page. Its value is null while nothing observes it or nothing has loaded, and
         * null does not count as true there.
         */
        val vipStatus = ServiceLocator.get(WalletFeature::class.java).walletInfoLiveData().map { it.subscribeStatus == 0 }

        init {
            // The subscribe wall needs the user's subscription: read it when nothing has yet.
            if (ServiceLocator.get(WalletFeature::class.java).walletInfoLiveData().value?.isLoaded != true) {
                viewModelScope.launch { ServiceLocator.get(WalletFeature::class.java).fetchWalletInfo() }
            }
        }

        /**
         * One watermarked URL per feed item, with an empty string where the item has none, so
         * positions match the item order until fetchDownloadUrl replaces the list.
         */
        var titles = args.feedItemBeans.map { it.video?.urls?.downloadURLWithWatermark ?: "" }

        /**
         * Same shape as titles, but holding the URLs without watermark.
         */
        var subtitles = args.feedItemBeans.map { it.video?.urls?.downloadURLWithoutWatermark ?: "" }

        /**
         * 是否是图片
         */
        val isImage = args.feedItemBeans.first().mediaType == MediaType.IMAGE
        /**
         * True when every item belongs to the signed-in user, or when the arguments force the
         * no-watermark option.
         */
        val hasWatermark =
            args.feedItemBeans.all { it.agentInfo?.userId == AccountManager.currentUser()?.userId } ||
                args.forceShowWithoutWaterMark
        val linkText: SpannableString
        val watermarkText = ColorUtils.getString(R.string.detail_watermark_rules)
        /**
         * Read once at construction for the span's click target; onDownloadClicked reads the
         * setting again for the confirmation text.
         */
        val watermarkRules =
            ServiceLocator.get(AppSettingService::class.java).setting.watermarkRemovalRules

        init {
            val text = ColorUtils.getString(R.string.detail_watermark_rules_hint, watermarkText)
            linkText = SpannableString(text)

            // Locates the link word inside the formatted hint. For example, index 10 with a
            // 4-character watermarkText spans characters 10 to 14; if there is no match, the hint
            // stays plain text.
            val index = text.indexOf(watermarkText)
            if (index > -1) {
                linkText.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Opens the rules page on whichever activity is in front when the span is
                        // tapped.
                        ServiceLocator.get(WebContainerFactory::class.java).startWebPage(
                            AppFrontBackHelper.currentActivity!!,
                            watermarkRules.url,
                        )
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // linkColor must be set before super, which copies it into the paint color
                        // and turns underline on; the underline is cleared afterwards.
                        ds.linkColor = ColorUtils.resolveColor(R.color.detail_link)
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, index, index + watermarkText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        /**
         * Runs the batch request for the videoId of every item on the IO dispatcher, then swaps
         * the lists on the main thread. On failure nothing changes, and the callers' all-empty
         * check stops the download.
         */
        private suspend fun fetchDownloadUrl() {
            val result =
                withContext(AppDispatchers.io()) {
                    DetailRepo.batchDownloadVideos(args.feedItemBeans.map { it.videoId })
                }
            withContext(AppDispatchers.main()) {
                if (result.isSuccess()) {
                    // Both lists are replaced from the same response, whichever one was requested;
                    // their length follows the response's urls, not the item count.
                    titles = result!!.requireData().urls.map { it.downloadURLWithWatermark }
                    subtitles = result.requireData().urls.map { it.downloadURLWithoutWatermark }
                }
            }
        }

        // Only requests the urls when none of the current ones is usable
        suspend fun fetchTitlesIfNeeded() {
            if (titles.isNotEmpty() && titles.any { it.isNotEmpty() }) return
            fetchDownloadUrl()
        }

        /**
         * Same rule as fetchTitlesIfNeeded for URLs without watermark: for example, ["", "u"]
         * skips the request, while ["", ""] or an empty list makes it.
         */
        suspend fun fetchSubtitlesIfNeeded() {
            if (subtitles.isNotEmpty() && subtitles.any { it.isNotEmpty() }) return
            fetchDownloadUrl()
        }

        /**
         * Builds the ViewModel from the dialog arguments and ignores the requested class, so it
         * serves only the viewModels call above.
         */
        class ViewModelFactory(private val args: VideoMoreDialogArgs) :
            ViewModelProvider.Factory {
            override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T {
                return ViewModel(args) as T
            }
        }
    }

    /**
     * This and the following UserApi members forward to the ActivityDelegate with the same
     * receiver, so login checks and routing behave as the delegate defines.
     */
    override fun BaseDialogFragment.registerListener() {
        with(delegate) { this@registerListener.registerListener() }
    }

    override fun BaseActivity.attachActivity() {
        with(delegate) { this@attachActivity.attachActivity() }
    }

    override fun BaseFragment.bindRouter() {
        with(delegate) { this@bindRouter.bindRouter() }
    }

    override fun checkLogin(
        config: LoginConfig?,
        from: String?, action: (authorized: Boolean) -> Unit
    ) {
        delegate.checkLogin(config, from, action)
    }

    override fun getHostContext(): Context {
        return delegate.getHostContext()
    }

    override fun isCancelableOutside(): Boolean {
        return true
    }

    override val draggable: Boolean
        get() = true

    private val delegate = ActivityDelegate()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBinding()?.run {
            // LinkMovementMethod lets ClickableSpans in tvContent receive taps; highlightColor is
            // the color shown while a span is pressed.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            tvContent.highlightColor =
                ColorUtils.resolveColor(this@DetailVideoDownloadDialog, CommonR.color.text_highlight)
        }

        // Registers the delegate's listeners for this dialog through the forwarding extension
        // above.
        registerListener()
    }

    /**
     * Exposes the dialog and the ViewModel to the layout's data binding; with viewLifecycleOwner,
     * the LiveData bindings refresh while the view exists and stop with it.
     */
    override fun createBinding(view: View): DetailVideoDownloadBinding {
        return DetailVideoDownloadBinding.bind(view).apply {
            this.dialog = this@DetailVideoDownloadDialog
            this.viewModel = this@DetailVideoDownloadDialog.viewModel
            this.lifecycleOwner = viewLifecycleOwner
        }
    }

    /**
     * Main button: the current downloadState decides which list is saved.
     */
    fun onDownloadButtonClick() {
        if (viewModel.downloadState.value == 0) {
            // 保存带水印视频
            downloadWithWatermark()
        } else {
            // 保存无水印视频
            downloadWithoutWatermark()
        }
    }

    /**
     * Returns downloadState to 0, so the next main-button tap saves with watermark again.
     */
    fun resetDownloadState() {
        viewModel.downloadState.value = 0
    }

    /**
     * 保存无水印视频
     */
    fun onDownloadClicked() {
        // Tracks the click as a no-watermark confirmation before any branch, so it is recorded
        // even when the subscribe page or the rules dialog opens instead.
        trackDownloadConfirm(false)
        if (viewModel.vipStatus.value == true) {
            ServiceLocator.get(WalletFeature::class.java).launchSubscribePage(
                context = requireContext(),
                eventModel = EventModel(
                    parentFragment?.findEventHost()?.pageName() ?: ""
                ),
            )
        } else if (DetailRepo.isWatermarkRuleConfirmed()) {
            // Rules were already accepted, so switching the step to 1 lets the main button save
            // without watermark.
            viewModel.downloadState.value = 1
        } else {
            // First time only: shows the rules content with its title colored. For example, a
            // title found at index 5 with length 6 colors characters 5 to 11; content without the
            // title stays uncolored.
            val watermarkRules =
                ServiceLocator.get(AppSettingService::class.java).setting.watermarkRemovalRules
            val text = watermarkRules.content
            val stringBuilder = SpannableString(text)
            val highlightString = watermarkRules.title
            val startIndex = text.indexOf(highlightString)
            if (startIndex > -1) {
                stringBuilder.setSpan(
                    ForegroundColorSpan(ColorUtils.resolveColor(R.color.detail_watermark_highlight)),
                    startIndex,
                    startIndex + highlightString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            val confirmText = ColorUtils.getString(R.string.detail_watermark_dialog_confirm)
            // Confirming stores the acceptance, so later clicks take the branch above, and starts
            // the no-watermark download directly without changing downloadState.
            ConfirmDialogFragment.show(
                fragmentManager = parentFragmentManager,
                title = ColorUtils.getString(R.string.detail_watermark_dialog_title),
                desc = stringBuilder,
                actionButtons = ConfirmDialogFragment.confirmOnly(confirmText),
                onClick = {
                    DetailRepo.setWatermarkRuleConfirmed(true)
                    downloadWithoutWatermark()
                },
            )
        }

    }

    /**
     * 保存无水印视频
     */
    fun downloadWithoutWatermark() {
        // Runs on the fragment's lifecycle scope, so the fetch and the share panel await are
        // cancelled if the dialog is destroyed first.
        lifecycleScope.launch {
            viewModel.fetchSubtitlesIfNeeded()
            // A list without any URL, as when the fetch failed, stops here.
            if (viewModel.subtitles.all { it.isEmpty() }) {
                showToast(R.string.detail_download_failed)
                return@launch
            }

            // Passes the whole list, empty entries included, and suspends until the share panel
            // returns; a non-empty result counts as success.
            val downloadResult = ServiceLocator.get(SharePanelProvider::class.java)
                .pickImages(
                    this@DetailVideoDownloadDialog,
                    viewModel.subtitles
                ).await()

            if (downloadResult.isNotEmpty()) {
                showToast(R.string.detail_download_success)
            } else {
                showToast(R.string.detail_download_failed)
            }
            trackDownloadResult(resultTypeOf(downloadResult.isNotEmpty()))
            Logger.log(this.simpleClassName()) { "下载完成:${downloadResult}" }
            // Dismisses after either outcome; only the all-empty early return leaves the dialog
            // open without tracking a result.
            this@DetailVideoDownloadDialog.safeDismiss()
        }

    }

    /**
     * 保存带水印视频
     */
    fun downloadWithWatermark() {
        // Unlike the no-watermark path, the confirmation is tracked here, because this method is
        // reached straight from the main button.
        trackDownloadConfirm(true)
        lifecycleScope.launch {
            // Same flow as downloadWithoutWatermark, but over titles and without the log line.
            viewModel.fetchTitlesIfNeeded()
            if (viewModel.titles.all { it.isEmpty() }) {
                showToast(R.string.detail_download_failed)
                return@launch
            }

            val downloadResult = ServiceLocator.get(SharePanelProvider::class.java)
                .pickImages(
                    this@DetailVideoDownloadDialog,
                    viewModel.titles
                ).await()

            if (downloadResult.isNotEmpty()) {
                showToast(R.string.detail_download_success)
            } else {
                showToast(R.string.detail_download_failed)
            }
            trackDownloadResult(resultTypeOf(downloadResult.isNotEmpty()))
            this@DetailVideoDownloadDialog.safeDismiss()
        }
    }

    /**
     * The event name depends on whether the dialog was opened for a batch selection. The event is
     * tracked on the parent fragment when there is one, otherwise on the activity, and is dropped
     * when neither exists.
     */
    private fun trackDownloadResult(result: Int) {
        if (viewModel.args.isBatchOperation) {
            Event("selection_download_result", mapOf("result_type" to result))
        } else {
            Event("download_result", mapOf("result_type" to result))
        }.run {
            parentFragment?.let {
                trackFragment(it)
            } ?: activity?.let {
                trackActivity(it)
            }
        }
    }

    /**
     * watermark_type is 1 for the watermarked save and 0 otherwise; the event name and tracking
     * target follow the same rules as trackDownloadResult.
     */
    private fun trackDownloadConfirm(watermark: Boolean) {
        if (viewModel.args.isBatchOperation) {
            Event(
                "selection_download_confirm_click",
                mapOf("watermark_type" to if (watermark) 1 else 0)
            )
        } else {
            Event(
                "download_confirm_click",
                mapOf("watermark_type" to if (watermark) 1 else 0)
            )
        }.run {
            parentFragment?.let {
                trackFragment(it)
            } ?: activity?.let {
                trackActivity(it)
            }
        }
    }
}
