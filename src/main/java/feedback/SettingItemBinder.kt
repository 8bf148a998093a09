/*
 * Binds setting rows that carry a selected flag and an optional Uri. A tap on the row and a tap on
 * delete each go to their own lambda. Holders receive both lambdas, and each bind stores the item
 * as the binding's viewModel. The layout calls onItemClicked or onDeleteClicked through
 * eventHandler, and each of them passes the bound item to its lambda.
 */
package feedback

import settingbinding.SettingItemBinding
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.pelneren.moss.business.setting.impl.R as SettingR
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder
import list.ListItem

class SettingItemBinder(
    private val onItemClick: (item: SettingItem) -> Unit,
    private val onDeleteClick: (item: SettingItem) -> Unit
) :
    BaseItemBinder<SettingItemBinder.SettingItem, SettingItemBinder.SettingItemViewHolder>() {

    /**
     * The uri defaults to null, so rows can exist with only a selection state.
     */
    class SettingItem(val selected: Boolean, val uri: Uri? = null) : ListItem {
        override val id: Long
            get() {
                return hashCode().toLong()
            }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): SettingItemViewHolder {
        return SettingItemViewHolder(
            inflater.inflate(SettingR.layout.item_setting, parent, false),
            onItemClick,
            onDeleteClick
        )
    }

    override fun onBindViewHolder(holder: SettingItemViewHolder, item: SettingItem) {
        super.onBindViewHolder(holder, item)
        holder.binding.apply {
            viewModel = item
            // The lifecycle owner is set again on every bind from the view's context. If that
            // context is not a LifecycleOwner, the safe cast gives null and the binding has no
            // owner.
            lifecycleOwner = holder.itemView.context as? LifecycleOwner
            executePendingBindings()
        }
    }

    class SettingItemViewHolder(
        view: View,
        private val onItemClick: (item: SettingItem) -> Unit,
        private val onDeleteClick: (item: SettingItem) -> Unit
    ) : BaseViewHolder<SettingItem>(view) {

        val binding: SettingItemBinding = SettingItemBinding.bind(view)

        init {
            binding.eventHandler = this
        }

        /**
         * Does nothing until a bind has set viewModel.
         */
        fun onItemClicked() {
            binding.viewModel?.also {
                onItemClick(it)
            }
        }

        /**
         * Like onItemClicked, but routes the bound item to the delete lambda instead.
         */
        fun onDeleteClicked() {
            binding.viewModel?.also {
                onDeleteClick(it)
            }
        }
    }
}
