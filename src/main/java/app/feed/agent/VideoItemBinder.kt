/*
 * Binds feed video cards in a list. VideoItemBinder inflates the card layout, Item wraps one
 * VideoItem and derives display text, status LiveData and a player model from it, and ViewHolder
 * pushes the Item into a data-binding object, sizes and loads the cover, and handles the reuse and
 * whole-card clicks. One statusLevel value feeds the icon, label and visibility streams through
 * LiveData.map, so setting it refreshes all four. The autoPlayed flag is shared by every card this
 * binder binds, and a launch analytics event is sent at most once from it. In bindItem the cover
 * ratio and load run before binding.item is assigned and the pending bindings are executed.
 */
package app.feed.agent

import app.analytics.Analytics
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.bean.VideoItem
import coil3.load
import coil3.size.Scale
import com.pelneren.moss.business.feed.impl.FeedR
import com.pelneren.moss.common.util.ColorUtils
import com.pelneren.moss.common.util.FragmentUtils
import com.pelneren.moss.common.util.doOnPreDraw
import com.pelneren.moss.common.util.findActivity
import com.pelneren.moss.common.util.loadImage
import com.pelneren.moss.mmplayer.widget.PlayerView
import app.creation.CreateFlow
import databinding.ColumnInstance
import detail.DetailItem
import detail.DetailItemData
import event.EventModel
import app.ui.findEventHost
import impression.DefaultImpressionItem
import impression.ImpressionAdapter
import impression.ImpressionItem
import impression.ImpressionManager
import list.ListItem
import like.LikeHelper
import page.parcel.ParentPage
import feed.util.RatioCalculator
import playback.PlayerHost
import playback.TrackableItem
import playback.PlayerModelFactory
import service.ServiceLocator
import app.analytics.Event
import app.common.util.BootUtil
import app.common.util.LongUtils
import app.common.util.combineThree
import app.video.more.VideoDetailArgs
import app.video.more.VideoDetailNavigator
import player.PlayerModel
import player.PlayerState
import player.PlayerViewConfig
import feed.util.resolveVideoUrl

/**
 * 智能体视频列表卡片绑定器，封装卡片绑定、封面加载、曝光埋点、点赞态同步与跳转
 *
 */
class VideoItemBinder(
    impressionManager: ImpressionManager,
) : ImpressionAdapter<VideoItemBinder.Item, VideoItemBinder.ViewHolder>(impressionManager) {
    companion object {
        const val TAG = "VideoItemBinder"
    }

    /**
     * Shared by all cards of this binder and set only from the pre-draw callback below, so once
     * the first featured card has drawn, later featured binds register no callback.
     */
    var autoPlayed = false

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val itemView = inflater.inflate(FeedR.layout.feed_video_card, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Item) {
        super.onBindViewHolder(holder, item)
        // A null sourceTag never matches, so only cards tagged "featured" can send the launch
        // event.
        if (item.sourceTag == "featured" && !autoPlayed) {
            holder.itemView.doOnPreDraw {
                Analytics.track("rd_app_launch", mapOf("first_launch" to BootUtil.firstInitAtBoot))
                autoPlayed = true
                true
            }
        }
    }

    /**
     * 视频卡片数据模型，持有视频业务源数据与伴生状态流
     */
    class Item(
        private val sourceBean: VideoItem,
        val sourceTag: String?,
        val tabId: String,
        val eventParams: MutableMap<String, Any?> = mutableMapOf(
            "entity_type" to (sourceBean.entityType.value),
            "entity_id" to (sourceBean.agentInfo?.id ?: ""),
            "agent_template_id" to (sourceBean.agentInfo?.templateId ?: ""),
            "agent_template_name" to (sourceBean.agentInfo?.templateName ?: ""),
        ),
        val interactive: Boolean,
    ) : DetailItem by DetailItemData(sourceBean),
        TrackableItem,
        ImpressionItem by DefaultImpressionItem("sample_card_view", eventParams),
        ListItem {
        /** The video's id (the featured feed's cursor) as the list's stable id. */
        override val id: Long = sourceBean.id.hashCode().toLong()
        /**
         * True only when agentInfo exists and isHidden is explicitly false. A null agentInfo or a
         * null isHidden both give false.
         */
        val playable = sourceBean.agentInfo?.isHidden == false
        val title: String = sourceBean.agentInfo?.title ?: ""
        val coverUrl: String = sourceBean.agentInfo?.coverUrl ?: ""
        val infoText: String = sourceBean.resolveVideoUrl() ?: ""
        /**
         * Seeded from the level of the first videoStats entry. An empty or missing list gives
         * null, which maps to no icon, no label and both flags false.
         */
        val statusLevel = MutableLiveData(sourceBean.videoStats?.firstOrNull()?.level)
        val iconLive = statusLevel.map { level ->
            when (level) {
                1 -> ColorUtils.getDrawable(FeedR.drawable.feed_status_generating)
                3 -> ColorUtils.getDrawable(FeedR.drawable.feed_status_trial_expired)
                else -> null
            }
        }
        val labelLive = statusLevel.map { level ->
            when (level) {
                1 -> ColorUtils.getString(FeedR.string.feed_status_generating)
                2 -> ColorUtils.getString(FeedR.string.feed_status_queued)
                3 -> ColorUtils.getString(FeedR.string.feed_status_trial_expired)
                else -> null
            }
        }
        /**
         * Level 2 (queued) and 3 (trial expired) show the loading view. Only level 1 (generating)
         * shows progress, and it is also the only level with both an icon and a label.
         */
        val loadingVisible = statusLevel.map { level -> level == 2 || level == 3 }
        val progressVisible = statusLevel.map { level -> level == 1 }
        /**
         * Built from the play count, not a duration. A missing count becomes 0L, and an empty
         * formatted string falls back to "0" before it goes into feed_play_count.
         */
        val durationText: String =
            ColorUtils.getString(FeedR.string.feed_play_count, LongUtils.formatCount(sourceBean.agentInfo?.playCount ?: 0L).ifEmpty { "0" })
        /**
         * Each Item owns its own player model, whose state, position and duration drive
         * autoPlayGate. For example, while PLAYING with duration 10000 and position 9800, 200 <
         * 300 gives true, but at position 5000 it gives false. A zero or unparsable duration while
         * playing also gives false.
         */
        override val playerModel: PlayerModel = PlayerModelFactory.create(sourceBean)

        // 非播放态，或即将播完（剩余不足 300）时为 true。
        val autoPlayGate = MediatorLiveData<Boolean>().combineThree(
            playerModel.playState,
            playerModel.currentTime,
            playerModel.duration,
        ) { state, position, duration ->
            state != PlayerState.PLAYING ||
                LongUtils.toIntOrZero(duration) > 0 &&
                LongUtils.toIntOrZero(duration) - LongUtils.toIntOrZero(position) < 300
        }

        // 封面加载态
        val coverState = MutableLiveData(CoverState.Init)
    }

    /**
     * 卡片视图持有者，绑定视图、布局与点赞/跳转交互
     */
    class ViewHolder(itemView: View) : ImpressionAdapter.ImpressionViewHolder<Item>(itemView), PlayerHost {
        /**
         * Observes the item's likeUpdate against the hosting activity in bindItem, and does so
         * only when an activity is found.
         */
        private val feedHelper = LikeHelper()
        /**
         * The binding gets this holder as playerHost and the activity once, at construction, not
         * per bind.
         */
        private val binding = ColumnInstance.bind(itemView).also {
            it.playerHost = this
            it.activity = itemView.findActivity()
        }
        /**
         * Adapts the card to PlayerView. Video goes to the binding's textureView, there is no
         * cover view, and listeners live in a list owned by this holder.
         */
        override val playerView: PlayerView = object : PlayerView {
            private val listenerList = mutableListOf<PlayerView.PlayerListener>()
            override val textureView: TextureView
                get() = binding.textureView

            override val coverView: ImageView? get() = null
            override val listeners: MutableList<PlayerView.PlayerListener>
                get() = listenerList

            // Bind, reset and the state callback do nothing. Playback only uses textureView and
            // videoContainer.
            override fun bind(model: PlayerModel, config: PlayerViewConfig) = Unit

            override fun reset() = Unit

            override fun setStateCallback(callback: PlayerView.StateCallback) = Unit
        }
        val videoContainer: FrameLayout
            get() = binding.videoContainer

        override fun bindItem(item: Item) {
            super.bindItem(item)
            val appCompatActivity = itemView.findActivity()
            if (appCompatActivity != null) {
                feedHelper.observe(appCompatActivity, item.likeUpdate)
            }
            // Missing width or height are passed as 0 through toIntOrZero.
            val ratio = RatioCalculator.aspectRatio(
                LongUtils.toIntOrZero(item.videoBean.agentInfo?.width), LongUtils.toIntOrZero(item.videoBean.agentInfo?.height)
            )
            val ivCover = binding.videoCoverIv
            val layoutParams = ivCover.layoutParams as ConstraintLayout.LayoutParams
            // ConstraintLayout reads a plain float string as a width/height ratio. For example,
            // 0.5625 becomes "0.5625", which fixes the cover height from its width.
            layoutParams.dimensionRatio = ratio.toString()
            ivCover.layoutParams = layoutParams
            // 按控件宽度加载封面
            updateCover(ratio)
            // executePendingBindings applies the new item immediately instead of on the next
            // frame, so a recycled card does not briefly show the previous item.
            binding.item = item
            binding.executePendingBindings()
        }

        fun updateCover(ratio: Float) {
            // Before the first layout, measuredWidth is 0, so size stays null and the static cover
            // loads without an explicit size. With w = 1080 and ratio 0.75, the size is 1080 x
            // 1440.
            val w = itemView.measuredWidth
            val size = if (w > 0) Pair(w, (w / ratio).toInt()) else null
            val item = this.item ?: return
            // Each call resets the state to Init, so a view bound to coverState starts from Init
            // on every rebind.
            item.coverState.value = CoverState.Init
            // The animated cover loads only for interactive items with a non-empty URL. Every
            // other case is marked Fail at once.
            if (item.interactive && item.coverUrl.isNotEmpty()) {
                val iv = binding.animatedVideoCoverIv
                iv.load(item.coverUrl) {
                    scale(Scale.FILL)
                    listener(
                        onStart = {},
                        onCancel = {},
                        onSuccess = { _, _ ->
                            videoContainer.postDelayed({ item.coverState.value = CoverState.Success }, 150L)
                        },
                        onError = { _, _ -> item.coverState.value = CoverState.Fail }
                    )
                }
            } else {
                item.coverState.value = CoverState.Fail
            }
            // The static cover is loaded in both branches, whatever happens to the animated one.
            bindCover(this, item, size)
        }


        /**
         * 埋点：点击"复用创作"，并打开复用创作页
         */
        fun reportReuseCreateClick() {
            // The click is tracked only when a fragment encloses the view, and a missing item
            // sends empty params.
            val frameworkFragment = FragmentUtils.findFragment(itemView)
            if (frameworkFragment != null) {
                Event("reuse_create_click", item?.eventParams ?: mutableMapOf()).trackFragment(frameworkFragment)
            }
            val activity = itemView.findActivity()
            if (activity != null) {
                // If the item or its agentInfo is null, the elvis return leaves the whole function
                // before openRecreatePage runs, after the click event has already been tracked.
                ServiceLocator.getService(CreateFlow::class.java).openRecreatePage(
                    activity,
                    item?.videoBean?.agentInfo ?: return,
                    itemView.findEventHost()?.eventModel() as? EventModel,
                )
            }
        }

        /**
         * 埋点：点击整张样例卡片，并进入视频详情页
         */
        fun reportSampleCardClick() {
            val frameworkFragment = FragmentUtils.findFragment(itemView)
            if (frameworkFragment != null) {
                Event("sample_card_click", item?.eventParams ?: mutableMapOf()).trackFragment(frameworkFragment)
            }
            // videoItem is taken from binding.item with a non-null assertion, so this needs
            // bindItem to have run on this holder. A missing page name becomes an empty string.
            val service: VideoDetailNavigator = ServiceLocator.getService(VideoDetailNavigator::class.java)
            service.openVideoDetail(
                itemView.context,
                VideoDetailArgs(
                    itemId = binding.item?.videoBean?.videoId.orEmpty(),
                    parentPage = ParentPage(itemView.findEventHost()?.pageName().orEmpty()),
                    videoItem = binding.item?.videoBean!!,
                    source = binding.item?.sourceTag,
                    tabId = item?.tabId,
                )
            )
        }



        companion object {
            @JvmStatic
            fun bindCover(self: ViewHolder, item: Item, size: Pair<Int, Int>?) {
                // Loads coverUrl into the static cover view with centerCop = true and the optional
                // size computed in updateCover.
                val iv = self.binding.videoCoverIv
                iv.loadImage(
                    model = item.coverUrl,
                    centerCop = true,
                    size = size,
                )
            }

        }
    }


}
