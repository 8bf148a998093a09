/*
 * Binds one item_clickable row, whose root is a TextView. executePendingBindings copies the item's
 * title and expanded state into the view, and setting eventHandler routes taps to the view holder.
 */
package settingbinding

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import feedback.ClickableItemBinder

/** Binding of layout item_clickable: the option's title, shown selected while it is expanded (chosen). */
class ClickableItemBinding private constructor(private val rootView: TextView) : ViewBinding {

    var viewModel: ClickableItemBinder.ClickableItem? = null

    var lifecycleOwner: LifecycleOwner? = null

    var eventHandler: ClickableItemBinder.ClickableItemViewHolder? = null
        set(value) {
            field = value
            // The listener captures the handler passed in, so setting null leaves a listener that
            // does nothing.
            rootView.setOnClickListener { value?.onItemClicked() }
        }

    override fun getRoot(): View = rootView

    fun executePendingBindings() {
        val item = viewModel ?: return
        rootView.text = item.title
        rootView.isSelected = item.expanded.value == true
    }

    companion object {
        fun bind(view: View) = ClickableItemBinding(view as TextView)
    }
}
