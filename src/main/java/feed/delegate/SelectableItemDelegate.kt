/*
 * Renders folder rows that can be tapped and passes the tapped item to the callback given to the
 * delegate. The binder hands that callback to every holder it creates. bindItem puts the item into
 * the layout binding, and the layout reaches onClick through its viewHolder variable.
 */
package feed.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.bean.FolderInfo
import list.ListItem
import com.pelneren.moss.business.feed.impl.FeedR
import feed.binding.SelectableItemBinding
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder

class SelectableItemDelegate(
    private val onItemClick: (SelectableItem) -> Unit
) : BaseItemBinder<SelectableItemDelegate.SelectableItem, SelectableItemDelegate.SelectableViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): SelectableViewHolder {
        return SelectableViewHolder(
            inflater.inflate(FeedR.LayoutRes.selectable_item, parent, false),
            onItemClick = onItemClick
        )
    }

    class SelectableViewHolder(
        v: View,
        private val onItemClick: (SelectableItem) -> Unit
    ) : BaseViewHolder<SelectableItem>(v) {

        val binding = SelectableItemBinding.bind(v)
            .apply { viewHolder = this@SelectableViewHolder }

        override fun bindItem(item: SelectableItem) {
            super.bindItem(item)
            binding.item = item
            binding.executePendingBindings()
        }

        fun onClick() {
            // Ignores taps that arrive before any item is bound.
            onItemClick(item ?: return)
        }
    }

    class SelectableItem(val bean: FolderInfo) : ListItem {

        val name = bean.dirInfo?.dirNameValue ?: ""
        /**
         * Uses the folder id when it parses as a Long, so rows keep stable ids across rebuilds; a
         * missing or non-numeric id falls back to the hashCode.
         */
        override val id: Long
            get() = bean.dirInfo?.folderIdValue?.toLongOrNull() ?: hashCode().toLong()
    }
}
