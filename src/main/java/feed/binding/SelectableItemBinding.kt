package feed.binding

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.feed.impl.R
import feed.delegate.SelectableItemDelegate

/** Binding of layout selectable_item: the folder's name; a tap goes to the view holder. */
class SelectableItemBinding private constructor(private val rootView: View) : ViewBinding {

    val tvName: TextView = rootView.findViewById<TextView>(R.id.tv_folder_name)!!

    var viewHolder: SelectableItemDelegate.SelectableViewHolder? = null
        set(value) {
            field = value
            rootView.setOnClickListener { value?.onClick() }
        }

    var item: SelectableItemDelegate.SelectableItem? = null

    override fun getRoot(): View = rootView

    /** Shows the item set last. */
    fun executePendingBindings() {
        tvName.text = item?.name
    }

    companion object {
        fun bind(view: View): SelectableItemBinding = SelectableItemBinding(view)
    }
}
