/*
 * Shows a template preview popup built from a VideoItem and an origin URI stored in its arguments.
 * It loops the template video in a card sized to the screen width, tracks page and click events,
 * and opens either the recreate flow or the video detail page. show() packs the arguments and
 * hands the dialog to PopupManager. Once the view exists, onViewCreated2 dismisses if there is no
 * item; otherwise it adjusts constraints, starts playback when the view model posts play info, and
 * links the play button to the view model's playing flag. The companion popupShowing flag is
 * shared by all instances.
 */
package detail.template

import app.analytics.Event
import android.content.DialogInterface
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBinding
import ui.dialog.BaseDialogFragment
import app.bean.AgentInfo
import app.bean.VideoItem
import service.get
import com.pelneren.moss.business.detail.impl.R
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.fragmentTag
import com.pelneren.moss.common.util.setDebouncedClickListener
import com.pelneren.moss.mmplayer.widget.PlayerViewHelper as PlayerController
import com.pelneren.moss.mmplayer.widget.PlayerView
import app.creation.CreateFlow
import detail.binding.TemplateCardBinding
import app.ui.ViewModelHost
import app.ui.findEventHost
import page.parcel.ParentPage
import fragment.params.FragmentEventParams
import player.PlayConfig
import player.PlayerModel
import player.PlayerViewConfig
import app.popup.PopupInfo
import app.popup.PopupManager
import popup.PopupPriority
import app.relink2.RelinkHandler
import event.EventModel
import app.common.util.BootUtil
import app.common.util.DensityUtils
import app.common.util.observeSkippingFirst
import app.common.util.postOrSetValue
import videoplayer.VideoPlayer
import app.video.more.VideoDetailNavigator
import app.video.more.VideoDetailArgs
import kotlin.math.max

/**
 * Acts both as the popup dialog and as the event host for its children, with event data routed
 * through presenterDelegate.
 */
class TemplateCardDialog : BaseDialogFragment(), ViewModelHost<EventModel> {
    companion object {
        const val VIDEO_DETAIL_KEY = "video_detail"
        const val ORIGIN_URI_KEY = "origin_uri"

        /**
         * Set to true once a dialog with data has built its view, and back to false in onDismiss;
         * one value covers every instance.
         */
        var popupShowing = false

        fun show(
            fragmentManager: FragmentManager,
            data: VideoItem?,
            originUri: String?,
            requestDuration: Long,
            onDismiss: (() -> Unit)? = null
        ) {
            val f = TemplateCardDialog()
            f.arguments = bundleOf(
                VIDEO_DETAIL_KEY to data,
                ORIGIN_URI_KEY to originUri
            )
            // Only the item and URI go into arguments; the callback and duration are set as plain
            // fields on this instance.
            f.onDismissCallback = onDismiss
            f.requestDuration = requestDuration

            PopupManager.showPopup(fragmentManager, f)
        }
    }

    private val layoutRes = R.layout.template_card

    private val presenterDelegate = FragmentEventParams<EventModel>()

    val videoDetail: VideoItem? by lazy {
        arguments?.getParcelable<VideoItem>(VIDEO_DETAIL_KEY)
    }

    val originUri: String? by lazy { arguments?.getString(ORIGIN_URI_KEY) }

    /**
     * Falls back to an empty AgentInfo so the factory always gets an argument, even when there is
     * no item and the dialog is about to dismiss.
     */
    override val viewModel: VideoDetailViewModel by viewModels {
        val args = videoDetail?.agentInfo ?: AgentInfo()
        VideoDetailViewModel.VideoDetailViewModelFactory(args)
    }

    /**
     * Each instance gets a freshly generated key, with high priority and a tag derived from this
     * fragment.
     */
    override var popupInfo: PopupInfo = PopupInfo.Factory.create(
        PopupInfo.Factory.generateUniqueKey(),
        PopupPriority.HIGH,
        fragmentTag(this)
    )

    /**
     * Reads viewLifecycleOwner on first access, so it must first be touched only after the view is
     * created.
     */
    val player: PlayerController by lazy { PlayerController(viewLifecycleOwner) }

    /**
     * TextureSurface reads the binding with !!, so any exception while building it, such as a
     * missing binding, falls back to a surface with no texture or cover view.
     */
    private val mediaPlayer: PlayerView by lazy {
        try {
            TextureSurface(this)
        } catch (e: Exception) {
            // The dialog is asked to dismiss, yet the fallback is still returned so the caller
            // gets a PlayerView.
            FragmentUtils.dismissSafely(this)
            CoverOnlySurface()
        }
    }

    override fun pageName(): String = "template_popup_view"
    var onDismissCallback: (() -> Unit)? = null

    private var coverExpanded = false

    var requestDuration = 0L

    override fun eventParams(): Map<String, Any> {
        return mutableMapOf(
            "template_id" to videoDetail?.agentInfo?.templateId.orEmpty(),
            "entity_id" to videoDetail?.agentInfo?.entityId.orEmpty(),
            "schema_url" to originUri.orEmpty(),
        )
    }

    override val binding: TemplateCardBinding?
        get() = super.binding as? TemplateCardBinding

    override fun eventModel() = presenterDelegate.eventModel()

    override fun attachFragment(fragment: Fragment) {
        presenterDelegate.attachFragment(fragment)
    }

    override val layoutResId: Int get() {
        return layoutRes
    }

    override fun createBinding(view: View): ViewBinding {
        return TemplateCardBinding.bind(view).apply {
            lifecycleOwner = viewLifecycleOwner
            fragment = this@TemplateCardDialog
            viewModel = this@TemplateCardDialog.viewModel
            executePendingBindings()
        }
    }

    /**
     * Outside touches dismiss only while coverExpanded is true; it starts false.
     */
    override val dismissOnTouchOutside get() = coverExpanded

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()

        popupShowing = false
    }

    override fun onStart() {
        super.onStart()
        adjustDialogSize()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Attached before the base call so the delegate already holds this fragment when the base
        // setup runs.
        attachFragment(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onViewCreated2(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated2(view, savedInstanceState)

        // Without an item there is nothing to show or track, so the dialog closes before setting
        // popupShowing or touching the player.
        if (videoDetail == null) {
            FragmentUtils.dismissSafely(this)
            return
        }

        popupShowing = true

        binding?.let {
            // For square or wide videos (for example a ratio of 16/9), the text block and
            // operation bar are anchored to the top of the placeholder. Cloning first keeps all
            // other existing constraints.
            if (viewModel.aspectRatio >= 1f) {
                val constraintSet = ConstraintSet()
                constraintSet.clone(it.containerLayout)
                constraintSet.connect(R.id.layout_text, ConstraintSet.BOTTOM, R.id.layout_placeholder, ConstraintSet.TOP, 0)
                constraintSet.connect(R.id.layout_operation_bar, ConstraintSet.BOTTOM, R.id.layout_placeholder, ConstraintSet.TOP, 0)
                constraintSet.applyTo(it.containerLayout)
            }
        }

        viewModel.playInfo.observe(viewLifecycleOwner) {
            // Play info without a URL is ignored, so the player is first created only once a real
            // URL arrives.
            if (it.videoInfo.url.isEmpty()) return@observe

            player.play(
                it, mediaPlayer,
                PlayConfig(autoPlay = true, loop = true, contentScale = VideoPlayer.ScaleType.CENTER),
                PlayerViewConfig(
                    enableAspectRatio = true,
                    pageName = findEventHost()?.pageName()
                        .orEmpty(),
                    fromPageName = findEventHost()?.pageName().orEmpty()
                )
            )
        }

        binding?.playButton?.setDebouncedClickListener {
            // A null playing value counts as playing, so the first tap pauses.
            viewModel.playing.postOrSetValue(!(viewModel.playing.value ?: true))
        }

        // The play button's selected state mirrors the flag, and the player is paused or resumed
        // to match; no call is made if the controller has no player yet.
        viewModel.playing.observeSkippingFirst(viewLifecycleOwner) { isPlaying ->
            binding?.playButton?.isSelected = isPlaying

            if (isPlaying) {
                player.player?.play()
            } else {
                player.player?.pause()
            }
        }
    }

    /**
     * 调整Dialog尺寸
     */
    fun adjustDialogSize() {
        val ctx = context ?: return
        val binding = binding ?: return
        val screenWidth = ColorUtils.getScreenWidth(ctx)

        // Example: a 1080 px screen at density 3 gives 1080 minus 144, so the dialog is 936 px
        // wide.
        val dialogWidth = screenWidth - DensityUtils.dpToPx(48f) // 左右各留24dp

        // Height follows the video's width-to-height ratio. With 936 px and a ratio of 0.75, the
        // video and cover are 1248 px tall.
        val dialogHeight = (dialogWidth / viewModel.aspectRatio).toInt()

        binding.contentVideo.layoutParams = binding.contentVideo.layoutParams.apply {
            height = dialogHeight
        }

        binding.coverImage.layoutParams = binding.coverImage.layoutParams.apply {
            height = dialogHeight
        }

        // Removing decor padding lets the window width match the computed dialogWidth exactly; the
        // height wraps the content.
        with(dialog?.window ?: return) {
            decorView.setPadding(0, 0, 0, 0)
            setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    fun onCreateWithTemplateClick() {
        // The click is tracked before the checks below, so it is counted even when nothing opens.
        Event("create_with_template_click").trackFragment(this)
        val d = videoDetail ?: return
        val agentInfo = d.agentInfo ?: return
        val createFlow = get<CreateFlow>()
        val activity = activity ?: return

        createFlow.openRecreatePage(
            activity, agentInfo, EventModel(pageName(), comeFrom = originUri.orEmpty(), id = videoDetail?.agentInfo?.templateId.orEmpty())
        ) {
        }
    }

    override fun onTick() {
        super.onTick()
        Event("page_view", mutableMapOf()).trackFragment(this)

        // is_install is 1 when the app was first set up at this boot and 2 otherwise.
        val params = mutableMapOf<String, Any>(
            "is_install" to if (BootUtil.firstInitAtBoot) {
                1
            } else {
                2
            },
            "duration" to if (BootUtil.sessionStartTime > 0L) {
                // Clamped at zero; a session that started at 1000 ms with the clock now at 4500 ms
                // reports 3500.
                max(System.currentTimeMillis() - BootUtil.sessionStartTime, 0L)
            } else {
                0L
            },
            "reqeust_detail_duration" to max(requestDuration, 0L),
        )

        // The relink fields are added only when the origin URI parses to a relink entry.
        get<RelinkHandler>().parseRelink(originUri.toString())?.let {
            params["relink_channel"] = it.name
            params["relink_duration"] = it.duration
        }

        Event("rd_landing_template_time", params).trackFragment(this)
    }

    override fun onDelay(duration: Long) {
        super.onDelay(duration)
        Event("page_duration", mutableMapOf("duration" to duration)).trackFragment(this)
    }

    fun onPopupClose() {
        Event("popup_view_close").trackFragment(this)
        FragmentUtils.dismissSafely(this)
    }

    fun onPopupClick() {
        Event("popup_view_click").trackFragment(this)
        val videoItem = videoDetail ?: return
        // The parent page label matches pageName(), and the item itself is passed along with its
        // id.
        get<VideoDetailNavigator>().openVideoDetail(requireContext(), VideoDetailArgs(videoItem.videoId, ParentPage("template_popup_view"), videoItem, "template"))
    }

    /**
     * Plays into the dialog's own video and cover views; its bind, reset and callback methods do
     * nothing here.
     */
    private class TextureSurface(dialog: TemplateCardDialog) : PlayerView {
        override val textureView: TextureView = dialog.binding!!.contentVideo
        override val coverView: ImageView = dialog.binding!!.coverImage
        override val listeners: MutableList<PlayerView.PlayerListener> = mutableListOf()

        override fun bind(model: PlayerModel, viewConfig: PlayerViewConfig) {
        }

        override fun reset() {
        }

        override fun setStateCallback(callback: PlayerView.StateCallback) {
        }
    }

    /**
     * Fallback surface with no cover view, used only when TextureSurface cannot be built.
     */
    private class CoverOnlySurface : PlayerView {
        override val coverView: ImageView? = null
        override val listeners: MutableList<PlayerView.PlayerListener> = mutableListOf()

        override fun bind(model: PlayerModel, viewConfig: PlayerViewConfig) {
        }

        override fun reset() {
        }

        override fun setStateCallback(callback: PlayerView.StateCallback) {
        }
    }
}
