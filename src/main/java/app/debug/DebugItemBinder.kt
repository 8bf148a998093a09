/*
 * Binds the debug dialog's rows. Each DebugItem's key and value go into two text views, and a tap
 * on the row runs the item's onClick. The row id comes from the key's hash, so items with the same
 * key share an id.
 */
package app.debug

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelneren.moss.business.setting.impl.R
import list.ListItem
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder

/** A row of the debug dialog: a key, its value, and what a click on it does. */
class DebugItemBinder : BaseItemBinder<DebugItemBinder.DebugItem, DebugItemBinder.DebugViewHolder>() {

    class DebugItem(override val key: String, val value: String, val onClick: () -> Unit = {}) : ListItem {
        // Different keys can still give the same id, because hashCode is only 32 bits.
        override val id: Long
            get() = key.hashCode().toLong()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DebugViewHolder =
        DebugViewHolder(inflater.inflate(R.layout.debug_item, parent, false))

    override fun onBindViewHolder(holder: DebugViewHolder, item: DebugItem) {
        super.onBindViewHolder(holder, item)
        holder.key.text = item.key
        holder.value.text = item.value
        // The listener is replaced on every bind, so a recycled row runs the onClick of the item
        // it now shows.
        holder.itemView.setOnClickListener { item.onClick() }
    }

    class DebugViewHolder(view: View) : BaseViewHolder<DebugItem>(view) {
        val key: TextView = view.findViewById<TextView>(R.id.debug_item_key)!!
        val value: TextView = view.findViewById<TextView>(R.id.debug_item_value)!!
    }
}
