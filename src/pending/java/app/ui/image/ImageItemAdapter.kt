/*
 * Inflates an image item layout, binds an ImageItem into its binding controller and routes item
 * and delete clicks to the constructor callbacks. Each view holder registers itself on its
 * binding. Click handlers read the item currently held by the binding, so they act on the last
 * bound item and do nothing when none is set.
 */
package app.ui.image

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.pelneren.moss.business.detail.impl.DetailResIds
import detail.binding.ItemController
import items.ListItem
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder

/**
 * 图片项适配器
 */
class ImageItemAdapter(
    private val onItemClick: (item: ImageItem) -> Unit,
    private val onDeleteClick: (item: ImageItem) -> Unit,
) : BaseItemBinder<ImageItem, ImageItemAdapter.ImageViewHolder>() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ImageViewHolder {
        val itemView = inflater.inflate(DetailResIds.DetailLayoutIds.item_image, parent, false)
        return ImageViewHolder(itemView, onItemClick, onDeleteClick)
    }

    override fun bindViewHolder(holder: ImageViewHolder, item: ImageItem) {
        super.bindViewHolder(holder, item)
        holder.binding.apply {
            setItem(item)
            // If the view's context is not a LifecycleOwner, the safe cast passes null as the
            // lifecycle owner.
            setLifecycleOwner(holder.itemView.context as? LifecycleOwner)
            // Applies the new item immediately instead of waiting for the next frame, so a
            // recycled view does not briefly show its previous item.
            this.executePendingBindings()
        }
    }

    class ImageViewHolder(
        itemView: View, val onItemClick: (item: ImageItem) -> Unit,
        val onDeleteClick: (item: ImageItem) -> Unit
    ) : BaseViewHolder<ImageItem>(itemView) {
        val binding: ItemController = ItemController.bind(itemView).apply {
            setHolder(this@ImageViewHolder)
        }

        fun onItemClicked() {
            binding.getItem()?.let { item ->
                onItemClick.invoke(item)
            }
        }

        fun onDeleteClicked() {
            binding.getItem()?.let { item ->
                onDeleteClick.invoke(item)
            }
        }
    }

    class ImageItem(val selected: Boolean, val uri: Uri? = null) : ListItem {

        /**
         * ImageItem does not override hashCode, so ids are identity-based: two items with the same
         * uri get different ids.
         */
        override fun getId(): Long = hashCode().toLong()
    }
}
