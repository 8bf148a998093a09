/*
 * Binds the more panel's actions into rows whose root view is a TextView, with the icon drawn
 * above the title. Every listener added through addListener goes into one list shared by all rows.
 * A tap on any row calls each listener in the order they were added, passing the tapped item.
 */
package app.detail.videomore

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.pelneren.moss.business.detail.impl.R
import kotlin.reflect.KClass

/** One action of the more panel (favourite, add to / remove from a folder, delete, feedback): its icon above its title. */
class ActionItemBinder : ItemViewBinder<ActionItemBinder.ActionItem, ActionItemBinder.ViewHolder>() {

    private val listeners = mutableListOf<ActionItemListener>()

    fun <T : ActionItemListener> addListener(type: KClass<T>, listener: T) {
        // The type argument is not used. Every listener hears every click, and a listener added
        // twice is called twice.
        listeners += listener
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.detail_more_action_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: ActionItem) {
        // The cast throws if the inflated layout's root is not a TextView.
        val title = holder.itemView as TextView
        title.text = item.title
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, item.icon, null, null)
        title.isSelected = item.selected
        // A width of 0 keeps the layout's own width. A positive width is set on the row: for
        // example, three items on a 900 px panel get 300 px each.
        if (item.width > 0) title.layoutParams = title.layoutParams.apply { width = item.width }
        title.setOnClickListener { listeners.forEach { it.onItemClick(item) } }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ActionItem(
        val type: ActionType,
        val title: String,
        val icon: Drawable,
        val selected: Boolean = false,
    ) {
        /** Set once all items are known: they share the panel's width equally. */
        var width: Int = 0

        enum class ActionType { FAVORITE, ADD_TO_FOLDER, REMOVE_FROM_FOLDER, DELETE, FEEDBACK }
    }

    interface ActionItemListener {
        fun onItemClick(item: ActionItem)
    }
}
