/*
 * Binds tappable settings rows, each wrapping an IdTextItem, and forwards taps to the lambda given
 * to the binder. The binder hands that lambda to each holder, and each bind stores the item as the
 * binding's viewModel. The layout calls onItemClicked through eventHandler, which passes on
 * whichever item is bound at that moment.
 */
package feedback

import settingbinding.ClickableItemBinding
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.pelneren.moss.business.setting.impl.R as SettingR
import com.pelneren.moss.common.util.ViewUtils
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder
import list.ListItem
import app.setting.provider.IdTextItem

class ClickableItemBinder(
    private val onItemClick: (item: ClickableItem) -> Unit
) :
    BaseItemBinder<ClickableItemBinder.ClickableItem, ClickableItemBinder.ClickableItemViewHolder>() {

    class ClickableItem(val data: IdTextItem) : ListItem {

        val title: String = data.text

        /**
         * Starts false; nothing in this file changes it.
         */
        val expanded = MutableLiveData(false)

        override val id: Long
            get() {
                return hashCode().toLong()
            }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ClickableItemViewHolder {
        return ClickableItemViewHolder(
            inflater.inflate(SettingR.layout.item_clickable, parent, false),
            onItemClick
        )
    }

    override fun onBindViewHolder(holder: ClickableItemViewHolder, item: ClickableItem) {
        super.onBindViewHolder(holder, item)
        holder.binding.apply {
            // Applied at once, so viewModel, which onItemClicked reads, matches the row just
            // bound.
            viewModel = item
            executePendingBindings()
        }
    }

    class ClickableItemViewHolder(
        view: View,
        private val onItemClick: (item: ClickableItem) -> Unit
    ) : BaseViewHolder<ClickableItem>(view) {

        val binding: ClickableItemBinding = ClickableItemBinding.bind(view)

        init {
            binding.eventHandler = this
            // The lifecycle owner is resolved once, when the holder is created, and lets the
            // layout observe LiveData such as expanded.
            binding.lifecycleOwner = ViewUtils.lifecycleOwnerOf(view)
        }

        /**
         * Taps before the first bind do nothing, because viewModel is still null.
         */
        fun onItemClicked() {
            binding.viewModel?.also {
                onItemClick(it)
            }
        }
    }
}
