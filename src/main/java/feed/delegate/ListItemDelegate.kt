/*
 * Renders folder rows in a list and forwards two kinds of taps to a listener. The binder builds
 * each holder with the shared ListItemListener, and bindItem stores the item in the layout
 * binding. The layout calls onPrimaryClick or onSecondaryClick through its viewHolder variable,
 * and those pass the bound item on. Each ListItem derives its display text from its FolderInfo
 * once, when it is built.
 */
package feed.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import app.bean.FolderInfo
import com.pelneren.moss.business.feed.impl.FeedR
import com.pelneren.moss.common.util.findLifecycleOwner
import com.pelneren.moss.common.util.toResString
import feed.binding.ListItemBinding
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder

class ListItemDelegate(
    private val listener: ListItemListener
) : BaseItemBinder<ListItemDelegate.ListItem, ListItemDelegate.ListItemViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ListItemViewHolder {
        return ListItemViewHolder(
            inflater.inflate(FeedR.LayoutRes.list_item, parent, false),
            listener = listener
        )
    }

    /**
     * 交互监听
     */
    interface ListItemListener {

        /**
         * 主交互按钮点击
         */
        fun onPrimaryAction(item: ListItem)

        /**
         * 次交互按钮点击
         */
        fun onSecondaryAction(item: ListItem)
    }

    class ListItemViewHolder(
        v: View,
        val listener: ListItemListener
    ) : BaseViewHolder<ListItem>(v) {

        val binding = ListItemBinding.bind(v)
            .apply {
                viewHolder = this@ListItemViewHolder
                // A lifecycle owner lets the binding observe titleLive, so a new title value
                // reaches the view without a rebind.
                lifecycleOwner = v.findLifecycleOwner()
            }

        override fun bindItem(item: ListItem) {
            super.bindItem(item)
            binding.item = item
            // Applies the binding now instead of at the next frame, so a recycled row does not
            // briefly show the previous item.
            binding.executePendingBindings()
        }

        fun onPrimaryClick() {
            // Does nothing if no item has been bound yet; the same holds for the secondary click.
            listener.onPrimaryAction(item ?: return)
        }

        fun onSecondaryClick() {
            listener.onSecondaryAction(item ?: return)
        }
    }

    class ListItem(val bean: FolderInfo) : list.ListItem {

        var titleLive = MutableLiveData(bean.dirInfo?.dirNameValue ?: "")
        /**
         * For example, a file count of 5 gives "5" followed by the suffix string, and a missing
         * dirInfo gives "0" plus the suffix.
         */
        val badge = "${bean.dirInfo?.fileCountValue ?: 0}${FeedR.StringRes.item_count_suffix.toResString()}"
        val description = bean.dirInfo?.coverImageUrl ?: ""

        /**
         * Uses the folder id when it parses as a Long; a missing or non-numeric id falls back to
         * the hashCode.
         */
        override val id: Long
            get() = bean.dirInfo?.folderIdValue?.toLongOrNull() ?: hashCode().toLong()
    }
}
