/*
 * Adds a two-way `selected` attribute for SelectableImageView: setSelected writes the bound value,
 * and when the view reports a change through the callback set by setSelectedListener, data binding
 * reads the new value back with getSelected.
 */
package selectable

import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import com.pelneren.moss.common.uikit.widget.SelectableImageView

/** Two-way `selected` on a [SelectableImageView]. */
object SelectableBindingAdapters {

    @JvmStatic
    @BindingAdapter("selected")
    fun setSelected(view: SelectableImageView, selected: Boolean) {
        // Unchanged values are not set again, so the two-way binding does not loop.
        if (view.isSelected != selected) {
            view.isSelected = selected
        }
    }

    @JvmStatic
    @InverseBindingAdapter(attribute = "selected", event = "selectedAttrChanged")
    fun getSelected(view: SelectableImageView): Boolean = view.isSelected

    @JvmStatic
    @BindingAdapter("selectedAttrChanged")
    fun setSelectedListener(view: SelectableImageView, listener: InverseBindingListener?) {
        // A null listener clears the callback; the callback's argument is ignored because
        // getSelected reads the state from the view again.
        view.onSelectedChanged = if (listener == null) null else { _ -> listener.onChange() }
    }
}
