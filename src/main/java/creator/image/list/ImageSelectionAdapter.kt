/*
 * Draws one picture cell of an image list for the multitype adapter. onCreateViewHolder inflates
 * the cell, and onBindViewHolder loads the picture's url and wires both taps to the callbacks with
 * the bound row. Each row's id comes from the image's id, or from its url when the id is empty,
 * and getItemId hands that id to the adapter.
 */
package creator.image.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.generation.CreateType
import app.generation.ImageData
import com.drakeet.multitype.ItemViewBinder
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.common.util.loadImage
import impression.ImpressionManager
import list.ListItem

/**
 * A picture of an image list: a tap picks it ([onClick]), its corner button opens the full-screen
 * preview ([onPreview]).
 */
class ImageSelectionAdapter(
    private val impressionManager: ImpressionManager,
    private val onClick: (ImageSelection) -> Unit,
    private val onPreview: (ImageSelection) -> Unit,
) : ItemViewBinder<ImageSelectionAdapter.ImageSelection, ImageSelectionAdapter.ViewHolder>() {

    /** A row: the [image] offered for a creation of [type]. */
    data class ImageSelection(val type: CreateType, val image: ImageData) : ListItem {
        /**
         * Hashes the image id, or the url if the id is empty. An image with id "" and url u gets
         * u.hashCode(), so two id-less rows with the same url share an id.
         */
        override val id: Long
            get() = (image.id.ifEmpty { image.url }).hashCode().toLong()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image_selection_image)!!
        val preview: View = view.findViewById(R.id.image_selection_preview)!!
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.image_selection_item, parent, false))

    /**
     * Listeners are set again on every bind, so a recycled holder always reports the row it now
     * shows, not an earlier one.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: ImageSelection) {
        holder.image.loadImage(item.image.url, centerCop = true)
        holder.itemView.setOnClickListener { onClick(item) }
        holder.preview.setOnClickListener { onPreview(item) }
    }

    override fun getItemId(item: ImageSelection): Long = item.id
}
