/*
 * Binds date rows, each row showing a DateItem and reporting taps through the callback given to
 * the binder. The view holder binds the inflated view, registers itself and its item on the
 * binding, and sets a lifecycle owner so the item's LiveData fields can update the layout.
 */
package app.feed.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import app.feed.asset.PageMode
import list.ListItem
import com.pelneren.moss.business.feed.impl.FeedR
import androidx.lifecycle.findViewTreeLifecycleOwner
import feed.binding.DateBinding
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder

class SettingItemBinder(
    val onSelectClick: (DateItem) -> Unit,
) : BaseItemBinder<SettingItemBinder.DateItem, SettingItemBinder.DateViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DateViewHolder {
        val view = inflater.inflate(FeedR.LayoutRes.dateItem, parent, false)
        return DateViewHolder(view, onSelectClick).apply {
            // The freshly inflated view has no parent yet, so the lookup inside DateViewHolder may
            // return null. The parent's owner replaces it here.
            itemBinding.lifecycleOwner = parent.findViewTreeLifecycleOwner()
        }
    }

    class DateItem(
        val dateStr: String = "",
        val pageMode: MutableLiveData<PageMode>
    ) : ListItem {

        val selected = MutableLiveData(false)

        /**
         * Taken from dateStr, so two items with the same date string share an id.
         */
        override val id: Long
            get() = dateStr.hashCode().toLong()
    }

    class DateViewHolder(v: View, val onSelectClick: (DateItem) -> Unit) : BaseViewHolder<DateItem>(v) {
        val itemBinding = DateBinding.bind(itemView).apply {
            viewHolder = this@DateViewHolder
            lifecycleOwner = v.findViewTreeLifecycleOwner()
        }

        override fun bindItem(item: DateItem) {
            super.bindItem(item)
            itemBinding.item = item
            // Applies the new item at once rather than on the next frame, so a recycled row never
            // shows the old date.
            itemBinding.executePendingBindings()
        }

        fun invokeSelectClick() {
            // Does nothing before an item is bound.
            item?.let(onSelectClick)
        }
    }
}
