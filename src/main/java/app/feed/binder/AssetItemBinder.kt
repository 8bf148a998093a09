/*
 * Binds the cells of the asset grid. Each AssetItem keeps its video, selection, visibility and
 * favourite state in its own LiveData, while its pageMode is passed in by the caller. A tap goes
 * to onSelectClick or onPreviewClick depending on the mode at the moment of the tap. The holder
 * observes pageMode and selected with observeForever and removes those observers on the next bind
 * or on clear.
 */
package app.feed.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.bean.VideoItem
import app.favorite.createVideoFavoriteState
import app.feed.asset.PageMode
import com.pelneren.moss.business.feed.impl.R
import com.pelneren.moss.common.util.loadImage
import impression.ImpressionManager
import list.ListItem
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder

/**
 * An asset of the grid: a tap selects it in selection mode and opens its detail page otherwise;
 * the check shows while the page selects.
 */
class AssetItemBinder(
    private val onSelectClick: (AssetItem) -> Unit,
    private val onPreviewClick: (AssetItem) -> Unit,
    @Suppress("unused") private val impressionManager: ImpressionManager,
) : BaseItemBinder<AssetItemBinder.AssetItem, AssetItemBinder.AssetViewHolder>() {

    /** How an asset shows: [Normal] ones follow their date header's selection. */
    enum class Visibility { Normal, Hidden }

    /** [date] is the date header it sits under; [favoriteState] feeds the batch favourite. */
    class AssetItem(item: VideoItem, val date: String, val pageMode: MutableLiveData<PageMode>) : ListItem {
        val video = MutableLiveData(item)
        val selected = MutableLiveData(false)
        val visible = MutableLiveData(Visibility.Normal)
        val favoriteState = MutableLiveData(item.createVideoFavoriteState())

        /**
         * The id is the hash of the video's id, so it changes if video is replaced. A null video
         * or id hashes to 0, so such items share id 0.
         */
        override val id: Long
            get() = video.value?.id.hashCode().toLong()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AssetViewHolder =
        AssetViewHolder(inflater.inflate(R.layout.asset_item, parent, false))

    override fun onBindViewHolder(holder: AssetViewHolder, item: AssetItem) {
        super.onBindViewHolder(holder, item)
        holder.itemView.setOnClickListener {
            // The mode is read when the tap happens rather than at bind time, so a mode switch
            // needs no rebind for taps to route correctly.
            if (item.pageMode.value == PageMode.Selection) onSelectClick(item) else onPreviewClick(item)
        }
    }

    class AssetViewHolder(view: View) : BaseViewHolder<AssetItem>(view) {
        private val cover: ImageView = view.findViewById<ImageView>(R.id.iv_cover)!!
        private val name: TextView = view.findViewById<TextView>(R.id.tv_name)!!
        private val check: TextView = view.findViewById<TextView>(R.id.tv_check)!!
        private val unbinds = mutableListOf<() -> Unit>()

        override fun bindItem(item: AssetItem) {
            super.bindItem(item)
            // The holder is reused across items, so the previous item's observers are removed
            // first. Otherwise the old item's LiveData would keep writing into this view.
            unbinds.forEach { it() }
            unbinds.clear()
            val video = item.video.value
            name.text = video?.name
            cover.loadImage(video?.agentInfo?.coverUrl)
            // observeForever delivers a set value at once, so the check's visibility is correct
            // straight after binding.
            follow(item.pageMode) { check.visibility = if (it == PageMode.Selection) View.VISIBLE else View.GONE }
            // A null value counts as unselected and clears the mark.
            follow(item.selected) { check.text = if (it == true) "✓" else "" }
        }

        override fun clearItem() {
            unbinds.forEach { it() }
            unbinds.clear()
            super.clearItem()
        }

        /**
         * observeForever is not tied to any lifecycle, so each observer is queued in unbinds to be
         * removed by clearItem or the next bindItem.
         */
        private fun <T> follow(data: LiveData<T>, apply: (T?) -> Unit) {
            val observer = Observer<T> { apply(it) }
            data.observeForever(observer)
            unbinds += { data.removeObserver(observer) }
        }
    }
}
