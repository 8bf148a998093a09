/*
 * Shows feed cards for agent template videos, tracks their impressions and clicks, and opens the
 * recreate or video detail page from them. AgentVideoItem wraps one VideoItem, derives the card's
 * display values and event params from its template, and exposes a playable flag built from the
 * player model's state, time and duration. ViewHolder binds that item through data binding, loads
 * the cover, and rewires three constraints based on the item's aspect ratio. It also serves as the
 * player host by handing its layout's TextureView to a player view whose other callbacks do
 * nothing.
 */
package app.feed.agent

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.MediatorLiveData
import app.account.AccountManager
import app.analytics.Event
import app.bean.VideoItem
import app.common.util.orZero
import app.common.util.combineThree
import app.common.util.dp
import app.creation.CreateFlow
import app.ui.findEventHost
import app.video.more.VideoDetailArgs
import app.video.more.VideoDetailNavigator
import com.pelneren.moss.business.feed.impl.R
import com.pelneren.moss.common.util.findActivity
import com.pelneren.moss.common.util.findHostFragment
import com.pelneren.moss.common.util.loadImage
import com.pelneren.moss.mmplayer.widget.PlayerView
import detail.DetailItem
import detail.DetailItemData
import event.EventModel
import feed.binding.AgentVideoItemLayoutBinding
import feed.util.formatPlayCount
import impression.DefaultImpressionItem
import impression.ImpressionAdapter
import impression.ImpressionItem
import impression.ImpressionManager
import list.ListItem
import log.Logger
import page.parcel.ParentPage
import playback.PlayerModelFactory
import player.PlayerModel
import player.PlayerState
import player.PlayerViewConfig
import service.ServiceLocator
import playback.PlayerHost
import playback.TrackableItem
import feed.util.RatioCalculator

/**
 * Adapter for agent video cards whose impressions are reported through the given
 * ImpressionManager.
 */
class AgentVideoItemBinder(
    impressionManager: ImpressionManager
) : ImpressionAdapter<AgentVideoItemBinder.AgentVideoItem, AgentVideoItemBinder.ViewHolder>(impressionManager) {

    companion object {
        const val TAG = "TemplateVideoItemBinder"
    }

    /**
     * Default event params are built once per item from its template; missing template fields
     * become "". state_type is "personal" when the template's userId equals the signed-in
     * account's userId, and also when both are null, otherwise "visitor".
     */
    class AgentVideoItem(
        private val sourceBean: VideoItem,
        val assetId: String?,
        val tabID: String,
        val eventParams: MutableMap<String, Any?> = mutableMapOf(
            "entity_type" to sourceBean.entityType.value,
            "entity_id" to (sourceBean.template?.assetId ?: ""),
            "state_type" to if (sourceBean.template?.userId == AccountManager.beanLiveData.value?.userId) {
                "personal"
            } else {
                "visitor"
            },
            "agent_template_id" to (sourceBean.template?.templateId ?: ""),
            "agent_template_name" to (sourceBean.template?.title ?: ""),
        )
    ) : DetailItem by DetailItemData(sourceBean), TrackableItem,
        ImpressionItem by DefaultImpressionItem(
            eventName = "template_card_view",
            params = eventParams
        ), ListItem {
        /** The video's id (the feed's cursor) as the list's stable id. */
        override val id: Long = sourceBean.id.hashCode().toLong()

        companion object {
            // 播放中允许的剩余时长阈值
            private const val ALLOW_PLAY_THRESHOLD = 5 * 60

            /**
             * 非播放中时返回 true；播放中时要求时长有效且剩余时长小于阈值
             */
            private fun isWithinPlayWindow(
                state: PlayerState,
                currentTime: Int?,
                duration: Int?
            ): Boolean {
                if (state != PlayerState.PLAYING) {
                    return true
                }
                // A PLAYING item needs a positive duration and less than 300 left. With duration
                // 400 and currentTime 150, 250 remains, so the result is true. With currentTime
                // 50, 350 remains, so it is false. A null duration becomes 0 and gives false.
                return duration.orZero() > 0 &&
                        duration.orZero().minus(currentTime.orZero()) < ALLOW_PLAY_THRESHOLD
            }
        }

        val coverUrl: String = videoItem.template?.coverUrl ?: ""
        val title: String = videoItem.template?.title ?: ""

        val usageCount: String = videoItem.formatPlayCount()
        val videoRatio: Float = RatioCalculator.aspectRatio(
            videoItem.template?.width ?: 0,
            videoItem.template?.height ?: 0
        )
        val videoRatioText: String = videoRatio.toString()

        override val playerModel: PlayerModel =
            PlayerModelFactory.create(videoItem)

        // Maps the player's state, time and duration into one flag; a null state is treated as
        // IDLE, which always yields true.
        val playable: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().combineThree(
            playerModel.playState,
            playerModel.currentTime,
            playerModel.duration
        ) { state, currentTime, duration ->
            isWithinPlayWindow(state ?: PlayerState.IDLE, currentTime, duration)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.v0, parent, false))
    }

    class ViewHolder(view: View) :
        ImpressionAdapter.ImpressionViewHolder<AgentVideoItem>(view), PlayerHost {

        /**
         * Binds the inflated view once per holder and registers this holder and the hosting
         * activity with the binding.
         */
        val binding: AgentVideoItemLayoutBinding =
            AgentVideoItemLayoutBinding.bind(view).apply {
                setHolder(this@ViewHolder)
                setLifecycleOwner(view.findActivity())
            }

        // 播放画面直接使用布局中的 TextureView，其余回调为空实现
        override val playerView: PlayerView = object : PlayerView {
            override val listeners: MutableList<PlayerView.PlayerListener> =
                mutableListOf()
            override var coverView: ImageView? = null
            override fun bind(model: PlayerModel, viewConfig: PlayerViewConfig) {}
            override fun reset() {}
            override fun setStateCallback(callback: PlayerView.StateCallback) {}

            override val textureView: TextureView
                get() = binding.textureView

        }

        val playerContainer: FrameLayout get() = binding.videoContainer

        /**
         * The click event uses the bound item's params, or an empty map when no item is bound.
         */
        fun onReuseCreateClick() {
            itemView.findHostFragment()?.let {
                Event("reuse_create_click", item?.eventParams ?: mutableMapOf()).trackFragment(it)
            }
            itemView.findActivity()?.let {
                val event: EventModel? =
                    itemView.findEventHost()?.eventModel() as? EventModel
                // If the item or its template is null, the `return` inside the argument exits the
                // whole method, so the recreate page is not opened.
                ServiceLocator.get(CreateFlow::class.java)
                    .openRecreatePage(
                        activity = it,
                        generateAssetBean = item?.videoItem?.template ?: return,
                        eventModel = event
                    )
            }
        }

        /**
         * Expects an item to be bound: itemId falls back to "", but videoItem is taken with !!.
         */
        fun onTemplateCardClick() {
            itemView.findHostFragment()?.let {
                Event("template_card_click", item?.eventParams ?: mutableMapOf()).trackFragment(it)
            }
            ServiceLocator.get(VideoDetailNavigator::class.java).openVideoDetail(
                itemView.context,
                VideoDetailArgs(
                    itemId = item?.videoItem?.videoId ?: "",
                    parentPage = ParentPage(itemView.findEventHost()?.pageName() ?: ""),
                    videoItem = item?.videoItem!!,
                    tabId = item?.tabID
                )
            )
        }

        /**
         * super.bindItem runs before the binding gets the new item. The cover, the log line and
         * the constraint changes all use this item's values.
         */
        override fun bindItem(item: AgentVideoItem) {
            super.bindItem(item)
            binding.setItem(item)

            // Holds the template's assetId; it is used only as log context in the cover load
            // callbacks.
            val tempBgUrl = item.videoItem.template?.assetId
            // The ratio pair evaluates to 183 to 226, because 41358 / 183.0 is exactly 226.0.
            binding.videoCoverIv.loadImage(
                uri = item.coverUrl,
                autoPlay = true,
                ratio = 183 to (41358 / 183.0).toInt(),
                loadFailed = { tempBgUrl.onCoverLoadFailed(it) },
                loadSuccess = { tempBgUrl.onCoverLoaded(it) }
            )

            // 布局调整
            val cSet = ConstraintSet()
            // Cloning copies the layout's current constraints, so only the three connections below
            // are changed before applyTo.
            cSet.clone(binding.contentLayout)

            Logger.info(TAG) { item.itemSummaryMessage() }

            // 3 and 4 are ConstraintSet.TOP and BOTTOM. Both branches reset u4, v4 and M5, so a
            // recycled holder keeps nothing from its previous item. A ratio of exactly 1f takes
            // the else branch, which anchors u4 and M5 to the bottoms of Xb and z1 with 8dp and
            // 60dp margins.
            if (item.videoRatio > 1f) {
                cSet.connect(R.id.u4, 4, R.id.tc, 3, 0)
                cSet.connect(R.id.v4, 3, R.id.u4, 4, 0)
                cSet.connect(R.id.M5, 4, R.id.tc, 3, 0)
            } else {
                cSet.connect(R.id.u4, 4, R.id.Xb, 4, 8.dp)
                cSet.connect(R.id.v4, 3, R.id.u4, 4, 0)
                cSet.connect(R.id.M5, 4, R.id.z1, 4, 60.dp)
            }

            cSet.applyTo(binding.contentLayout)
        }

        private fun AgentVideoItem.itemSummaryMessage(): String {
            return "videoRatio: $videoRatio,title: $title, usageCount: $usageCount"
        }

        /**
         * Declared on String? so the receiver, the assetId, may be null and is then printed as
         * "null".
         */
        private fun String?.onCoverLoadFailed(e: Exception?) {
            Logger.error(TAG) { "assetId: ${this}, cover load failed: ${e?.message}" }
        }

        private fun String?.onCoverLoaded(e: Drawable) {
            Logger.info(TAG) { "assetId: ${this}, cover load success" }
        }
    }
}
