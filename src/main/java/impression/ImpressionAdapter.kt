/*
 * Binds list items that are also impression items, so each bound row view gets an impression
 * checker and its item is registered with the shared ImpressionManager. Recycling a row detaches
 * the checker and unregisters the item. The view holder keeps the bound item so recycling can find
 * it.
 */
package impression

import android.view.View
import list.binder.BaseItemBinder
import list.binder.BaseViewHolder
import impression.ImpressionChecker.Companion.attach
import impression.ImpressionChecker.Companion.detach
import list.ListItem
import androidx.annotation.CallSuper

/**
 * ImpressionAdapter
 */
abstract class ImpressionAdapter<T, V : ImpressionAdapter.ImpressionViewHolder<T>>(private val impressionManager: ImpressionManager) :
    BaseItemBinder<T, V>() where T : ListItem, T: ImpressionItem {

    fun getImpressionManager() = impressionManager

    @CallSuper
    override fun onBindViewHolder(holder: V, item: T) {
        // Must run before attach, which reads the item back from the holder.
        holder.setItem(item)

        // Attach listener.
        holder.itemView.attach(
            holder.getItem() ?: return,
            impressionManager
        )
        // Registering with the manager copies its current pause state into the item's tracked
        // flag.
        impressionManager.addItem(holder.getItem()!!)
        holder.bindItem(item)
    }

    override fun onViewRecycled(holder: V) {
        super.onViewRecycled(holder)

        // detach listener.
        holder.itemView.detach()

        // Remove item.
        holder.getItem()?.let {
            impressionManager.removeItem(it)
        }
    }

    open class ImpressionViewHolder<T> constructor(view: View) : BaseViewHolder<T>(view) {
        private var item2: ImpressionItem? = null

        fun getItem() = item2

        fun setItem(item: ImpressionItem?) {
            this.item2 = item
        }
    }
}
