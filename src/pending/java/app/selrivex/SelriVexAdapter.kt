/*
 * Binds title and description items into a DialogConfirm data-binding layout for a list binder.
 * Each view holder sets itself as its binding's holder when created. Binding an item assigns it
 * and flushes pending bindings, so the views show the new values right away.
 */
package app.selrivex

import android.view.LayoutInflater
import android.view.ViewGroup
import app.databinding.DialogConfirm
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder
import list.model.ListItem

class SelriVexAdapter : BaseItemBinder<SelriVexAdapter.Item, SelriVexAdapter.IntroViewHolder>() {
    data class Item(
        val title: String,
        val description: String
    ) : ListItem {
        /**
         * The id comes from the title's hash, so two items with the same title share an id.
         */
        override val id: Long
            get() = title.hashCode().toLong()
    }

    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): IntroViewHolder {
        val binding = DialogConfirm.inflate(layoutInflater, parent, false)
        return IntroViewHolder(binding)
    }

    class IntroViewHolder(val binding: DialogConfirm) : BaseViewHolder<Item>(binding.root) {
        init {
            binding.holder = this
        }

        override fun bindItem(item: Item) {
            super.bindItem(item)
            binding.item = item
            binding.executePendingBindings()
        }
    }
}
