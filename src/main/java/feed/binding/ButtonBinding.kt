/*
 * Wraps an already inflated button row and forwards a tap anywhere on it to the holder's
 * performClick; while no holder is set, taps are ignored.
 */
package feed.binding

import android.view.View
import androidx.viewbinding.ViewBinding
import feed.delegate.ButtonItemDelegate

/** Binding of layout feed_button_item: a tap goes to the view holder. */
class ButtonBinding private constructor(private val rootView: View) : ViewBinding {

    var viewHolder: ButtonItemDelegate.ButtonViewHolder? = null
        set(value) {
            field = value
            rootView.setOnClickListener { value?.performClick() }
        }

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): ButtonBinding = ButtonBinding(view)
    }
}
