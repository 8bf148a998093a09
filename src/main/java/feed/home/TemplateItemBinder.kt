/*
 * Shows template cards that load a cover image and report impressions through an
 * ImpressionManager. Each TemplateItem wraps a TemplateBean and passes most impression state on to
 * a DefaultImpressionItem. It keeps its own consumed flag, so it stops being reportable once
 * onImpressed runs. ViewHolder sizes each card from the item's width and height, binds it through
 * data binding, then loads the cover with Glide. CoverLoadListener writes the load result into the
 * item's loaded LiveData. Clicks pass through a ViewUtils click gate that a delayed main-thread
 * runnable reopens.
 */
package feed.home

import feed.binding.FeedMediaBinding
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.pelneren.moss.business.feed.impl.FeedR
import com.pelneren.moss.common.util.ViewUtils
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import app.common.util.DensityUtils
import app.common.util.MainHandler
import impression.DefaultImpressionItem
import impression.ImpressionAdapter
import impression.ImpressionItem
import impression.ImpressionManager
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import list.ListItem
import template.TemplateBean

class TemplateItemBinder(val imprMgr: ImpressionManager, val callback: TemplateCallback) : ImpressionAdapter<TemplateItemBinder.TemplateItem, TemplateItemBinder.ViewHolder>(imprMgr) {

    class TemplateItem(val bean: TemplateBean) : ImpressionItem, ListItem {

        /**
         * Null bean fields become empty strings, so the binding and the cover check never see
         * null.
         */
        val videoId: String = bean.videoId ?: ""

        val title: String = bean.title ?: ""

        /**
         * Set to false on each bind, then to true or false by CoverLoadListener once the cover
         * request finishes.
         */
        val loaded: MutableLiveData<Boolean> = MutableLiveData(false)

        /**
         * Pixel size that bindItem applies to the item view; left at 0, the card is laid out with
         * zero width and height.
         */
        var width: Int = 0

        var height: Int = 0

        /**
         * Set only by onImpressed; once true, isReportable returns false for the rest of this
         * item's life.
         */
        private var consumed: Boolean = false


        /** The impression's params; the template row adds its own (the page) to them. */
        val eventParams: MutableMap<String, Any?> = mutableMapOf(
            "video_id" to (bean.videoId ?: ""),
            "template_id" to (bean.templateId ?: "")
        )

        /**
         * The event name and the tracked, visible and start-time state all come from this
         * delegate; only reportability is kept on the item itself.
         */
        private val impression: DefaultImpressionItem =
            DefaultImpressionItem(
                "sample_card_view", eventParams
            )

        val coverUrl: String = bean.coverUrl ?: ""

        /**
         * The hashCode is widened to Long, so ids only span the Int range and distinct items can
         * share one.
         */
        override val id: Long
            get() = hashCode().toLong()

        override fun getEventName(): String {
            return impression.getEventName()
        }

        override fun isReportable(): Boolean {
            return !consumed
        }

        override fun isTracked(): Boolean {
            return impression.isTracked()
        }

        override fun isVisible(): Boolean {
            return impression.isVisible()
        }

        override fun getParams(): Map<String, Any?> {
            return impression.getParams()
        }

        override fun getStartTime(): Long {
            return impression.getStartTime()
        }

        override fun setVisible(visible: Boolean) {
            impression.setVisible(visible)
        }

        override fun setTracked(tracked: Boolean) {
            impression.setTracked(tracked)
        }

        /**
         * Only the local flag changes; the delegate's tracked and visible state stay as they were.
         */
        override fun onImpressed() {
            consumed = true
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            inflater.inflate(FeedR.layout.item_template, parent, false),
            callback
        )
    }

    class ViewHolder(view: View, val callback: TemplateCallback) : ImpressionAdapter.ImpressionViewHolder<TemplateItem>(view) {

        val binding: FeedMediaBinding = FeedMediaBinding.bind(view)

        init {
            // eventHandler lets the layout call into this holder, and the lifecycle owner lets the
            // binding observe the item's loaded LiveData.
            binding.eventHandler = this
            binding.lifecycleOwner = ViewUtils.lifecycleOwnerOf(view)
            binding.root.setOnClickListener(SingleClickListener(binding.root, this, binding))
        }

        override fun bindItem(item: TemplateItem) {
            super.bindItem(item)
            // New layout params are built on every bind: an item of 300 by 200 px gets exactly
            // that size plus a dp(8) end margin.
            itemView.layoutParams = ViewGroup.MarginLayoutParams(item.width, item.height).also {
                it.marginEnd = DensityUtils.dp(8)
            }
            // Resets the item's flag so the view shows the not-loaded state until this bind's
            // request reports back.
            item.loaded.value = false
            binding.viewModel = item
            // Applies the binding now rather than on the next frame, so the view already shows
            // this item before the image request starts or the method returns early.
            binding.executePendingBindings()

            val imgv = binding.leftImage
            // With no cover URL, no image request is made for this bind and the old one is cleared.
            if (item.coverUrl.isEmpty()) {
                Glide.with(imgv).clear(imgv)
                return
            }

            // One CenterCrop serves both static images and animated WebP. optionalTransform skips
            // it for resource types it cannot handle instead of failing.
            val transform = CenterCrop()
            Glide.with(imgv).load(item.coverUrl)
                .optionalTransform(transform)
                .optionalTransform(
                    WebpDrawable::class.java,
                    WebpDrawableTransformation(transform)
                )
                .priority(Priority.LOW)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(CoverLoadListener(item))
                .into(imgv)
        }

        // Blocks further clicks for 500 ms after a handled click.
        private class SingleClickListener(
            private val view: View,
            private val holder: ViewHolder,
            private val binding: FeedMediaBinding
        ) : View.OnClickListener {
            /**
             * The gate is closed and its reset posted before the null check. A click with no bound
             * item still blocks clicks for 500 ms.
             */
            override fun onClick(v: View) {
                if (ViewUtils.canClick()) {
                    ViewUtils.setCanClick(false)
                    MainHandler.get().postDelayed(ClickResetRunnable, 500L)
                    holder.callback.onItemClick(binding.viewModel ?: return)
                }
            }

            /**
             * A single object, so every listener posts the same runnable instance.
             */
            private object ClickResetRunnable : Runnable {
                override fun run() {
                    ViewUtils.setCanClick(true)
                }
            }
        }

        private class CoverLoadListener(
            private val item: TemplateItem
        ) : RequestListener<Drawable> {

            override fun onLoadFailed(
                glideException: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                // postValue may be called from any thread. Returning false lets Glide go on to
                // handle the failure on the target.
                item.loaded.postValue(false)
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide put the drawable into the ImageView. Animated WebP
                // covers are set to loop without end.
                item.loaded.postValue(true)
                if (resource is WebpDrawable) {
                    resource.setLoopCount(WebpDrawable.LOOP_FOREVER)
                }
                return false
            }
        }
    }
}
