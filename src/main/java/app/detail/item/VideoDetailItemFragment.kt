/*
 * Runs one video item's detail page: a player surface with a styled seek slider, a tabbed image
 * pager, tags, bookmark and interaction controls, and overlays for processing status and
 * unsupported entities. Most host interfaces are met by forwarding to delegate objects, often by
 * calling a delegate's extension function with this fragment as receiver. A view model built from
 * the Item parcel in the arguments feeds LiveData that onViewCreated2 observes. The player model
 * is observed only between onResume and onPause, and a non-null model for a successful item on a
 * visible page starts playback. The player surface and controls are cached per view and cleared in
 * onDestroyView.
 */
package app.detail.item

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import anim.EaseInterpolator
import app.paging.BaseFragment
import binder.BookmarkBinder
import binder.BookmarkDelegate
import binder.InteractionBinder
import binder.InteractionDelegate
import binder.VideoTagBinder
import app.video.actionbutton.VideoTagViewDelegate as VideoTagDelegate
import eightbitlab.com.blurview.BlurAlgorithm
import eightbitlab.com.blurview.RenderEffectBlur
import eightbitlab.com.blurview.RenderScriptBlur
import colors.ColorAlpha
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.flexbox.FlexboxLayout
import com.litao.slider.NiftySlider
import com.pelneren.moss.business.detail.impl.R
import com.pelneren.moss.common.ui.activity.BaseActivity
import com.pelneren.moss.common.ui.view.AutoFoldTextView
import com.pelneren.moss.common.ui.viewpager.viewpager2.widget.SafeViewPager2
import com.pelneren.moss.common.util.applyRoundCorner
import com.pelneren.moss.common.util.closePage
import com.pelneren.moss.common.util.isPageAlive
import com.pelneren.moss.mmplayer.widget.PlayerView
import com.pelneren.moss.mmplayer.widget.PlayerViewHelper
import component.DetailPlayerHost
import component.TabItemDelegate
import databinding.DetailItemFragmentBinding
import detail.DetailState
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import app.analytics.Event
import app.bean.EntityType
import panel.ActionPanel
import app.bean.VideoItem
import events.VideoDeleteEvent
import ext.ActionFeedback
import ext.stableId
import detail.list.RefreshState
import list.ListItem
import login.ActivityDelegate
import login.UserApi
import app.ui.LoginConfig
import app.ui.ViewModelHost
import args.readArgument
import args.writeArgument
import detail.status.DetailCreateStatusFragment
import interaction.InteractionViewHelper
import states.UnsupportedFragment
import status.toProcessingStatus
import app.video.more.VideoDetailNavigator
import app.video.more.VideoMoreDialogArgs
import playback.PlaybackBinder
import playbackdelegate.PlaybackDelegate
import listener.PlaybackListener
import log.Logger
import fragment.params.FragmentEventParams
import page.parcel.ParentPage
import pager.PageIndex
import preview.PreviewOption
import preview.showImagePreview
import player.PlayConfig
import player.PlayerModel
import player.PlayerState
import player.PlayerViewConfig
import app.common.util.DensityUtils.dp
import com.pelneren.moss.common.util.ColorUtils.getColor as colorOf
import service.ServiceLocator
import slidereffect.SliderEffect
import app.paging.LoadFragment
import share2.ShareContentGenerator
import share2.ShareLinkContent
import share2.SharePanelProvider
import videoplayer.VideoPlayer
import app.generation.ProcessingStatus
import ui.dialog.BaseDialogFragment

/**
 * Acts as the host for the tag, playback, bookmark and interaction binders, for login and routing,
 * and for share content, so the views and panels it binds call back into it.
 */
class VideoDetailItemFragment :
    BaseFragment(),
    VideoTagBinder.Host,
    PlaybackBinder.Host,
    BookmarkBinder.Host,
    InteractionBinder.Host,
    UserApi,
    ViewModelHost<ParentPage>,
    // The share host the first commit names (share.ShareHost) is ShareContentGenerator.
    ShareContentGenerator,
    AutoFoldTextView.FoldListener {

    /**
     * Each host call below is passed to one of these delegates; recommendDelegate serves
     * interaction and sharing, activityDelegate serves routing, login and host context, and
     * lifecycleDelegate serves the event-parameter model.
     */
    val videoTagsDelegate = VideoTagDelegate()
    val playbackDelegate = PlaybackDelegate()
    val bookmarkDelegate = BookmarkDelegate()
    val recommendDelegate = InteractionDelegate()
    val activityDelegate = ActivityDelegate()
    val lifecycleDelegate = FragmentEventParams<ParentPage>()

    /**
     * Kept as a single instance so onPause removes exactly the observer that onResume added.
     */
    val playbackObserver = Observer<PlayerModel?> { onPlayerModelChanged(it) }

    override fun getLayoutId(): Int = R.layout.detail_item_fragment

    /**
     * Built by a factory that reads the launch Item from the fragment arguments.
     */
    override val viewModel: DetailItemViewModel by viewModels { createViewModelFactory(this) }

    /**
     * Ties the gesture callbacks to this fragment; onPlayerTouch feeds it the player container's
     * touch events.
     */
    private fun createGestureDetector(f: VideoDetailItemFragment): GestureDetector {
        return GestureDetector(f.requireContext(), DetailGestureListener(f))
    }

    override val pageName: String
        get() = "entity_detail_page"

    val playerHost: DetailPlayerHost by lazy { DetailPlayerHost(this) }

    /**
     * Built on first access; its only delegate moves the image pager when a tab is clicked.
     */
    val adapter: MultiTypeAdapter by lazy { createAdapter(this) }

    private var playerControlsCache: PlayerViewHelper? = null

    /**
     * Built on first access and cached until onDestroyView, so each view gets a helper bound to
     * its own view lifecycle owner.
     */
    val playerControls: PlayerViewHelper
        get() = playerControlsCache ?: createPlayerControls(this).also { playerControlsCache = it }

    override fun actionPanel(): ActionPanel? {
        return recommendDelegate.actionPanel()
    }

    /**
     * Passes the fragment itself as receiver to the tag delegate's extension, so the delegate
     * binds tags in this fragment's context.
     */
    override fun Fragment.bindVideoTags(model: VideoTagBinder.Model, videoTagContainer: FlexboxLayout) {
        with(videoTagsDelegate) {
            this@bindVideoTags.bindVideoTags(model, videoTagContainer)
        }
    }

    /**
     * readArgument yields null when the arguments lack an Item, and the !! then throws on first
     * view model access.
     */
    private fun createViewModelFactory(f: VideoDetailItemFragment) =
        DetailItemViewModel.Factory(f.arguments?.readArgument<Item>()!!)

    /**
     * Runs in lifecycleScope, so the result arrives after the share text loads and is never
     * delivered if the scope is cancelled first.
     */
    override fun addOptionsCallback(result: (ShareLinkContent.LinkContent?) -> Unit) {
        lifecycleScope.launch {
            // A missing item is sent as an empty id. The url is both the link and the copied
            // text; the title and description are left empty.
            val url = ServiceLocator.get(SharePanelProvider::class.java)
                .loadShareText(viewModel.itemBean?.videoId ?: "", viewModel.item.entranceScene)
            result(ShareLinkContent.LinkContent(url.orEmpty(), "", "", null, url))
        }
    }

    /**
     * Marks seeking in the view model before notifying listeners, so observers of isSeeking see
     * the flag by the time listeners react.
     */
    private fun onSeekStart(f: VideoDetailItemFragment, it: NiftySlider) {
        f.viewModel.isSeeking.value = true
        val player = f.playerSurface
        player.listeners.forEach { it.onSeekStart() }
    }

    /**
     * Reports the final position as the slider value cut to an Int, so 42.9 is sent as 42.
     */
    private fun onSeekStop(f: VideoDetailItemFragment, slider: NiftySlider, it: NiftySlider) {
        f.viewModel.isSeeking.value = false
        val player = f.playerSurface
        player.listeners.forEach { it.onSeekFinished(slider.value.toInt()) }
    }

    private fun onSeekProgress(f: VideoDetailItemFragment, slider: NiftySlider, value: Float, fromUser: Boolean) {
        // Seeking positions are forwarded to the player listeners only when the user moved the slider.
        if (fromUser) {
            // The float value is cut to an Int the same way as on seek stop.
            f.playerSurface.listeners.forEach {
                it.onSeekProgress(value.toInt())
            }
        }
    }

    /**
     * Null when there is no view or the base binding is of another type, which is why callers use
     * binding?.
     */
    override val binding: DetailItemFragmentBinding?
        get() = super.binding as? DetailItemFragmentBinding

    override fun eventModel(): ParentPage? {
        return lifecycleDelegate.eventModel()
    }

    /**
     * Returns the detector's result; since DetailGestureListener.onDown returns true, the down
     * event counts as handled and the detector keeps tracking the gesture.
     */
    private fun onPlayerTouch(f: VideoDetailItemFragment, view: View, event: MotionEvent): Boolean =
        f.gestureDetector.onTouchEvent(event)

    private fun onCoverClick(view: View) {
    }

    /**
     * Uses the video id as the title, or an empty string when no item is loaded.
     */
    override val shareTitle: String
        get() = viewModel.itemBean?.videoId ?: ""

    /** The detail pager, which holds the page's loading state. */
    override val hostRoute: LoadFragment?
        get() = parentFragment as? LoadFragment

    override fun share() {
        return recommendDelegate.share()
    }

    // Waits on the image and video share content (app/video/actionbutton, not in the build yet):
    // override fun generateImageContent(result: (ImageShareContent.Result) -> Unit) {
    //     return recommendDelegate.generateImageContent(result)
    // }

    override fun onFoldClick(view: View, folding: Boolean): Boolean {
        return true
    }

    /**
     * bindBinding styles the slider before the remaining views are wired, and binding?.run skips
     * all view wiring when there is no binding.
     */
    override fun onViewCreated2(view: View, bundle: Bundle?) {
        super.onViewCreated2(view, bundle)
        bindBinding()
        binding?.run {
            setupBlur(this)
            applyRoundCorner(playerSurfaceView)
            this@VideoDetailItemFragment.bindVideoTags(
                this@VideoDetailItemFragment.viewModel,
                this.detailVideoTagContainer
            )
            this.detailPlayerContainer.setOnTouchListener { v, event ->
                onPlayerTouch(this@VideoDetailItemFragment, v, event)
            }
            // Selecting a page syncs the tab state: every tab is cleared before the chosen one is
            // set, so exactly one tab stays selected. Selecting page 2 makes tab 2's content the
            // detail state and sets currentIndex to 2.
            detailImagePager.registerOnPageChangeCallback(object : SafeViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    val model = this@VideoDetailItemFragment.viewModel
                    // An index with no tab, or a null tab list, leaves all state unchanged.
                    model.tabs.value?.get(position)?.let { tab ->
                        model.tabs.value?.forEach {
                            it.isSelected.value = false
                        }
                        // Setting detailState runs onStatusChanged through the observer registered
                        // below.
                        model.detailState.value = DetailState(tab.content)
                        model.selectTab(tab.id.toString())
                        model.currentIndex.value = PageIndex(position)
                        tab.isSelected.value = true
                    }
                }
            })
            detailPlayerContainer.setOnClickListener {
                onCoverClick(it)
            }
        }
        // Routing and fragment attachment are bound before the bookmark, interaction and playback
        // binders that may rely on them.
        bindRouter()
        attachFragment(this)
        bindBookmark(viewModel)
        bindInteraction(viewModel)
        registerPlayback()
        // Only an item whose status is already Success is refreshed here; an item still processing
        // is refreshed when dismissCreateStatus removes the status fragment.
        if (viewModel.status.value is ProcessingStatus.Success) {
            viewModel.refresh()
        }
        viewModel.detailState.observe(viewLifecycleOwner) {
            onStatusChanged(it)
        }
        viewModel.entityType.observe(viewLifecycleOwner) {
            onSupportChanged(it)
        }
        // Buffering is observed only if a player model is already present now; a model set later
        // gets no buffering observer from here.
        viewModel.playerModel.value?.run {
            isBuffering?.observe(viewLifecycleOwner) {
                onBufferingChanged(it)
            }
        }
    }

    private fun onBufferingChanged(isBuffering: Boolean?) {
    }

    /**
     * Keeps currentIndex in step with the preview by taking its second argument as the index; the
     * pager itself is not moved.
     */
    private fun onImageIndexChanged(f: VideoDetailItemFragment, i1: Int, i2: Int) {
        f.viewModel.currentIndex.value = PageIndex(i2)
    }

    /**
     * Binds the status views, then shows the creation-status fragment for any non-Success status.
     */
    private fun onStatusChanged(item: DetailState) {
        statusHelper.bind(viewLifecycleOwner, item.info)
        if (item.rawStatus.toProcessingStatus() !is ProcessingStatus.Success) {
            // replace swaps in a fresh status fragment each time, so repeated non-Success states
            // never stack; the tag lets dismissCreateStatus find it.
            this@VideoDetailItemFragment.childFragmentManager.commit {
                replace(R.id.detail_status_container, DetailCreateStatusFragment().apply {
                    arguments = Bundle().apply {
                        writeArgument(DetailCreateStatusFragment.Args(item.rawStatus))
                    }
                }, "DetailCreateStatusFragment")
            }
        }
    }

    /**
     * Shares the status container with the creation-status fragment, so NOT_SUPPORTED replaces
     * whatever is shown there.
     */
    private fun onSupportChanged(support: EntityType) {
        this@VideoDetailItemFragment.childFragmentManager.commit {
            if (support == EntityType.NOT_SUPPORTED) {
                replace(
                    R.id.detail_status_container,
                    UnsupportedFragment(),
                    UnsupportedFragment.tag()
                )
            } else {
                // Any other type removes an existing unsupported fragment by tag; with none
                // present the commit does nothing.
                val exist = this@VideoDetailItemFragment
                    .childFragmentManager
                    .findFragmentByTag(UnsupportedFragment.tag())

                exist?.let {
                    remove(it)
                }
            }
        }
    }

    /**
     * Plays only when there is a model, the item status is Success and the page is visible (null
     * visibility counts as hidden). Each play logs a video_play event first.
     */
    private fun onPlayerModelChanged(j: PlayerModel?) {
        if (j == null) return
        if (this.viewModel.status.value !is ProcessingStatus.Success) return
        if (this.viewModel.isPageVisible.value != true) return
        Event("video_play", mutableMapOf("video_id" to (viewModel.itemBean?.videoId ?: "")))
            .trackFragment(this@VideoDetailItemFragment)
        playerControls.play(
            j,
            playerSurface,
            PlayConfig(
                autoPlay = true,
                needKeepActive = true,
                contentScale = VideoPlayer.ScaleType.CENTER
            ),
            PlayerViewConfig(
                pageName = pageName,
                fromPageName = eventModel()?.pageName ?: "",
            ),
            listener = PlayerEventListener(this),
        )
        // Called right after play so the playback delegate records that playback began.
        onPlayStarted()
    }

    /**
     * A clicked tab moves the pager to its index, and the pager's page callback then updates the
     * selection; a null tab list sends index 0.
     */
    private fun createAdapter(f: VideoDetailItemFragment): MultiTypeAdapter {
        val tabAdapter = MultiTypeAdapter()
        val delegate = TabItemDelegate()
        delegate.registerListener(TabItemDelegate.Listener::class, object : TabItemDelegate.Listener {
            override fun onTabClick(item: TabItemDelegate.Item) {
                // Clicks arriving after the view is gone are ignored.
                val view = f.binding ?: return
                view.detailImagePager.setCurrentItem(f.viewModel.tabs.value?.indexOf(item) ?: 0)
            }
        })
        tabAdapter.register(delegate)
        return tabAdapter
    }

    override fun BaseFragment.bindRouter() {
        with(activityDelegate) {
            this@bindRouter.bindRouter()
        }
    }

    override fun getHostContext(): Context {
        return activityDelegate.getHostContext()
    }

    /**
     * Returns the same fixed name as the pageName property.
     */
    override fun pageName(): String = pageName

    /**
     * An owner is reported as personal; false or an unknown owner flag is reported as visitor, and
     * missing type or id become empty strings.
     */
    override fun eventParams(): Map<String, Any> {
        return mutableMapOf(
            "state_type" to (if (this@VideoDetailItemFragment.viewModel.isOwner.value == true) "personal" else "visitor"),
            "entity_type" to (this@VideoDetailItemFragment.viewModel.entityType.value?.value ?: ""),
            "entity_id" to (this@VideoDetailItemFragment.viewModel.itemBean?.videoId ?: "")
        )
    }

    /**
     * Hands the fragment to the event-params delegate that later answers eventModel.
     */
    override fun attachFragment(fragment: Fragment) {
        lifecycleDelegate.attachFragment(fragment)
    }

    /**
     * Styles the seek slider and wires its touch and value callbacks to the seek handlers; must
     * run after the binding exists, or it does nothing.
     */
    fun bindBinding() {
        binding?.run {
            val iconFilledColor = colorOf(R.color.detail_seek_thumb)
            val activeTickColor = ColorAlpha.withAlpha(Color.WHITE, 51)
            val inactiveTickColor = ColorAlpha.withAlpha(Color.WHITE, 17)
            this.detailVideoSeekBar.let {
                // The effect draws the slider between its minimum and maximum track and thumb
                // sizes with labels, easing between states through the interpolator.
                it.setEffect(SliderEffect(it).apply {
                    setMinTrackHeight(dp(3))
                    setMaxTrackHeight(dp(6))
                    setMaxThumbRadius(dp(6))
                    setMinThumbRadius(dp(3))
                    setThumbColor(iconFilledColor)
                    setActiveTrackColor(activeTickColor)
                    setInactiveTrackColor(inactiveTickColor)
                    setLabelTextSize(dp(12))
                    setLabelHeight(dp(16))
                    setLabelPadding(dp(8))
                    setLabelMargin(dp(5))
                    setLabelTextColor(Color.WHITE)
                    setActiveLabelColor(ColorAlpha.withAlpha(Color.WHITE, 221))
                    setInactiveLabelColor(ColorAlpha.withAlpha(Color.WHITE, 51))
                    setListener(NoopSliderListener())
                    setInterpolator(EaseInterpolator())
                })
                it.setTrackTintList(ColorStateList.valueOf(activeTickColor))
                it.setTrackInactiveTintList(ColorStateList.valueOf(inactiveTickColor))
                it.setThumbTintList(ColorStateList.valueOf(iconFilledColor))
                it.setThumbShadowColor(Color.BLACK)
                it.addOnSliderTouchStartListener { slider -> onSeekStart(this@VideoDetailItemFragment, slider) }
                // it is the captured seek bar and slider the reported one; onSeekStop reads the
                // final value from the captured bar.
                it.addOnSliderTouchStopListener { slider -> onSeekStop(this@VideoDetailItemFragment, it, slider) }
                it.addOnValueChangeListener { slider, value, fromUser -> onSeekProgress(this@VideoDetailItemFragment, slider, value, fromUser) }
            }
            // The larger touch area forwards touches to the seek bar.
            this.detailSeekBarTouchArea.setSlider(this.detailVideoSeekBar)
        }
    }

    // Waits on the image and video share content (app/video/actionbutton, not in the build yet):
    // override fun shareConfig(): ShareConfig {
    //     return recommendDelegate.shareConfig()
    // }

    // Waits on the image and video share content (app/video/actionbutton, not in the build yet):
    // override fun generateVideoContent(result: (VideoShareContent.Result) -> Unit) {
    //     return recommendDelegate.generateVideoContent(result)
    // }

    override fun createBinding(view: View): DetailItemFragmentBinding {
        // With the view lifecycle owner set, data-bound LiveData stops updating when the view is
        // destroyed.
        return DetailItemFragmentBinding.bind(view).apply {
            setFragment(this@VideoDetailItemFragment)
            lifecycleOwner = viewLifecycleOwner
            setViewModel(this@VideoDetailItemFragment.viewModel)
        }
    }

    override fun resetPlayback() {
        return playbackDelegate.resetPlayback()
    }

    override fun toggleBookmark() {
        return bookmarkDelegate.toggleBookmark()
    }

    override fun BaseDialogFragment.registerListener() {
        with(activityDelegate) {
            this@registerListener.registerListener()
        }
    }

    /**
     * Holds zero or one entry: the current item when loaded.
     */
    override val contacts: List<VideoItem>
        get() {
            return arrayListOf<VideoItem>().apply {
                this@VideoDetailItemFragment.viewModel.itemBean?.let { add(it) }
            }
        }

    override fun like() {
        return recommendDelegate.like()
    }

    override fun download() {
        return recommendDelegate.download()
    }

    fun onBackClick() {
        closePage(this)
    }

    override fun BaseActivity.attachActivity() {
        with(activityDelegate) {
            this@attachActivity.attachActivity()
        }
    }

    /**
     * Removes the creation-status fragment and refreshes only if it exists, so a call with no
     * status shown commits an empty transaction and skips refresh.
     */
    fun dismissCreateStatus() {
        this@VideoDetailItemFragment.childFragmentManager.commit {
            val status = this@VideoDetailItemFragment.childFragmentManager
                .findFragmentByTag("DetailCreateStatusFragment")

            if (status != null) {
                remove(status)
                viewModel.refresh()
            }
        }
    }

    /**
     * Opens a full-screen preview of every tab image at the current index, which may be null;
     * paging in the preview updates currentIndex.
     */
    fun onImageClick() {
        val context = requireContext()
        val list = viewModel.tabs.value?.map { it.image } ?: ArrayList()
        val index = viewModel.currentIndex.value?.index

        showImagePreview(
            context = context,
            images = list,
            initIndex = index,
            option = PreviewOption(
                null,
                isShowBackgroundWhenPhotoShowing = false,
                onPageChangeListener = { i1, i2 ->
                    onImageIndexChanged(this@VideoDetailItemFragment, i1, i2)
                }
            )
        )

        Event("detail_image_click")
            .trackFragment(this@VideoDetailItemFragment)
    }

    /**
     * Does nothing when no item is loaded.
     */
    fun onMoreClick() {
        viewModel.itemBean?.let {
            this@VideoDetailItemFragment.childFragmentManager.run {
                // Opens the menu for the single current item, and passes the folder id from the
                // launch arguments.
                ServiceLocator.get(VideoDetailNavigator::class.java).openPanel(
                    this,
                    VideoMoreDialogArgs(
                        feedItemBeans = listOf(it),
                        onlyShowDownload = false,
                        entranceScene = viewModel.entranceScene,
                        folderId = viewModel.item.folderId,
                    )
                )
            }
        }
    }

    /**
     * Passes whether the player is playing now; a missing model or state counts as not playing,
     * and each listener decides what to do.
     */
    fun onPlayerClick() {
        playerSurface.listeners.forEach {
            it.onPlayingChanged(
                viewModel.playerModel.value?.playState?.value == PlayerState.PLAYING
            )
        }
    }

    /**
     * Opens the same panel as onMoreClick but without the folder id. The feedback fires and true
     * is returned even with no item loaded, so the long press always counts as handled.
     */
    fun onPlayerLongClick(): Boolean {
        viewModel.itemBean?.let { wrap ->
            childFragmentManager.run {
                ServiceLocator.get(VideoDetailNavigator::class.java).openPanel(
                    this,
                    VideoMoreDialogArgs(
                        feedItemBeans = listOf(wrap),
                        onlyShowDownload = false,
                        entranceScene = viewModel.entranceScene,
                    )
                )
            }
        }
        ActionFeedback.trigger()
        return true
    }

    /**
     * In collection mode, a delete of the current item yields an empty id; a delete of another
     * item yields the selected item's id, or empty with none selected. Outside collection mode the
     * event's own id is returned, e.g. event id abc yields abc.
     */
    fun resolveTargetId(event: VideoDeleteEvent): String {
        if (viewModel.isCollectionMode.value == true) {
            if (viewModel.isCurrentItem(event.itemId)) {
                return ""
            }
            return viewModel.selectedItemBean.value?.videoId ?: ""
        }
        return event.itemId
    }

    /**
     * Blurs the player container's content and clips the container to its background outline so
     * the blur follows its shape.
     */
    fun setupBlur(e: DetailItemFragmentBinding) {
        val blurView: BlurAlgorithm
        // SDK 31 and above use RenderEffectBlur. Older versions fall back to RenderScriptBlur, which needs a
        // context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            blurView = RenderEffectBlur()
        } else {
            blurView = RenderScriptBlur(requireContext())
        }
        e.detailBlurView.setupWith(e.detailPlayerContainer, blurView).setBlurRadius(25F)
        e.detailPlayerContainer.outlineProvider = ViewOutlineProvider.BACKGROUND
        e.detailPlayerContainer.clipToOutline = true
    }

    /**
     * Built once per fragment instance, on the first touch, using the context at that moment.
     */
    val gestureDetector by lazy {
        createGestureDetector(this@VideoDetailItemFragment)
    }

    /**
     * Cleared in onDestroyView so the next view builds a surface around its own binding.
     */
    private var playerSurfaceCache: PlayerView? = null

    /**
     * Built on first access and then cached, so the first access decides whether the
     * binding-backed surface or the empty fallback is used for the current view's lifetime.
     */
    private val playerSurface: PlayerView
        get() = playerSurfaceCache
            ?: createPlayerView(this@VideoDetailItemFragment).also { playerSurfaceCache = it }

    /**
     * Bound to the detail info in onStatusChanged.
     */
    val statusHelper = InteractionViewHelper()

    /**
     * TextureSurfaceController throws when there is no binding; the page is then closed and an
     * empty surface is returned, so callers still get a listener list.
     */
    private fun createPlayerView(f: VideoDetailItemFragment): PlayerView {
        return try {
            TextureSurfaceController(f)
        } catch (e: Exception) {
            closePage(f)
            EmptyPlayerSurface()
        }
    }

    /**
     * viewLifecycleOwner throws when there is no view, so the controls must first be accessed
     * while the view exists.
     */
    private fun createPlayerControls(f: VideoDetailItemFragment): PlayerViewHelper {
        return PlayerViewHelper(f.viewLifecycleOwner)
    }

    override fun onShow() {
        super.onShow()
        // Logs a page view tagged personal for the owner and visitor otherwise.
        Event("page_view", mutableMapOf("state_type" to (if (viewModel.isOwner.value == true) "personal" else "visitor")))
            .trackFragment(this@VideoDetailItemFragment)
    }

    override fun onDelay(inDuration: Long) {
        super.onDelay(inDuration)
        // Logs the time the page was shown, passed in as inDuration, with the video id and viewer
        // type.
        Event(
            "page_duration",
            mutableMapOf(
                "duration" to inDuration,
                "video_id" to (viewModel.itemBean?.videoId ?: ""),
                "state_type" to (if (viewModel.isOwner.value == true) "personal" else "visitor")
            )
        ).trackFragment(this@VideoDetailItemFragment)
    }

    override fun onPlayStarted() {
        return playbackDelegate.onPlayStarted()
    }

    override fun comment() {
        return recommendDelegate.comment()
    }

    override fun BaseFragment.bindInteraction(model: InteractionBinder.Model) {
        with(recommendDelegate) {
            this@bindInteraction.bindInteraction(model)
        }
    }

    override fun showBookmarkFolders() {
        return bookmarkDelegate.showBookmarkFolders()
    }

    override fun BaseFragment.bindBookmark(model: BookmarkBinder.Model) {
        with(bookmarkDelegate) {
            this@bindBookmark.bindBookmark(model)
        }
    }

    override fun ActionPanel.bindBookmarkPanel(model: BookmarkBinder.Model) {
        with(bookmarkDelegate) {
            this@bindBookmarkPanel.bindBookmarkPanel(model)
        }
    }

    override fun VideoDetailItemFragment.registerPlayback() {
        with(playbackDelegate) {
            this@registerPlayback.registerPlayback()
        }
    }

    override fun checkLogin(config: LoginConfig?, from: String?, action: (Boolean) -> Unit) {
        return activityDelegate.checkLogin(config, from, action)
    }

    /**
     * Drops the per-view caches so no later access reuses views or owners from the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        playerSurfaceCache = null
        playerControlsCache = null
    }

    override fun onPause() {
        super.onPause()
        // Stops playback triggers while paused; onResume adds the observer again.
        this@VideoDetailItemFragment.viewModel.playerModel.removeObserver(playbackObserver)
    }

    override fun onResume() {
        super.onResume()
        // A newly added observer gets the current value, so each resume calls onPlayerModelChanged
        // again and may restart playback with the current model.
        this@VideoDetailItemFragment.viewModel.playerModel.observe(viewLifecycleOwner, playbackObserver)
    }

    /**
     * The launch argument parceled into the fragment; the view model factory reads it back.
     */
    @Parcelize
    data class Item(
        val videoId: String,
        val itemBean: VideoItem,
        val entranceScene: String?,
        val isBookmarked: Boolean = false,
        val folderId: String = "",
    ) : Parcelable, ListItem {
        override val id: Long
            get() {
                // The id combines the first character of videoId with the data-class hash, so any
                // field change, including the bookmark flag, changes the id; first() throws when
                // videoId is empty.
                val prefix = videoId.first()
                val suffix = this.hashCode()
                return stableId(prefix, suffix)
            }
    }

    /**
     * Handles gestures on the player container on behalf of the fragment.
     */
    class DetailGestureListener(
        private val f: VideoDetailItemFragment
    ) : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true on down is what lets the detector go on to report taps, double taps and
         * long presses.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            Logger.info(TAG) { "onDoubleTap" }
            val allowGesture = f.viewModel.isLikeEnabled.value == true
            // True only when the like state is known and not liked, so a double tap can like but
            // never unlike.
            val hasFeature = f.viewModel.detailState.value?.interactionState?.value?.state?.isLiked == false
            if (allowGesture && hasFeature) {
                f.like()
                return true
            }
            return false
        }

        override fun onLongPress(e: MotionEvent) {
            Logger.info(TAG) { "onLongPress" }
            f.onPlayerLongClick()
        }

        /**
         * Fires only after the double-tap window passes, so a double tap never also toggles the
         * player.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            Logger.info(TAG) { "onSingleTapConfirmed" }
            f.onPlayerClick()
            return true
        }
    }

    class NoopSliderListener : SliderEffect.Listener {
        override fun onUpdate(slider: NiftySlider) {
        }
    }

    /**
     * Passed to the player in onPlayerModelChanged.
     */
    class PlayerEventListener(
        private val f: VideoDetailItemFragment,
    ) : PlaybackListener {

        override fun onCompleted() {
            super.onCompleted()
            // Skipped when the page is no longer alive; a parent that is not a RefreshState gets
            // no call.
            if (isPageAlive(f)) {
                (f.parentFragment as? RefreshState)?.playNext()
            }
        }
    }

    /**
     * Player surface backed by the binding's texture and cover views.
     */
    class TextureSurfaceController(f: VideoDetailItemFragment) : PlayerView {

        /**
         * Both views come from the binding when the controller is built, so a later binding is not
         * picked up.
         */
        override val coverView: ImageView
        override val textureView: TextureView
        override val listeners: MutableList<PlayerView.PlayerListener> = mutableListOf()

        init {
            // The !! throws when there is no binding, which createPlayerView catches.
            val textureView = f.binding!!.playerSurfaceView
            val coverView = f.binding!!.playerCoverView

            this.textureView = textureView
            this.coverView = coverView
        }

        override fun bind(model: PlayerModel, viewConfig: PlayerViewConfig) {
        }

        override fun setStateCallback(callback: PlayerView.StateCallback) {
        }

        override fun reset() {
        }
    }

    // Fallback surface used when the binding views are not available.
    class EmptyPlayerSurface : PlayerView {
        /**
         * Always null, as there are no views to show.
         */
        override val coverView: ImageView?
            get() = null
        override val listeners: MutableList<PlayerView.PlayerListener> = mutableListOf()

        override fun bind(model: PlayerModel, viewConfig: PlayerViewConfig) {
        }

        override fun setStateCallback(callback: PlayerView.StateCallback) {
        }

        override fun reset() {
        }
    }

    companion object {
        /**
         * Used as the log tag by the gesture listener.
         */
        const val TAG = "VideoDetailItemFragment"
    }
}
