/*
 * Binds one report option to a TextView that is the layout's root. Both setters call observe,
 * which needs the option and the lifecycle owner before it follows the option's checked state.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.setting.impl.R
import report.ReportBottomDialog

/** Binding of layout option_item: an issue option's text, shown selected while it is checked. */
class OptionItemBinding private constructor(private val rootView: TextView) : ViewBinding {

    var option: ReportBottomDialog.ContentItem.OptionItem? = null
        set(value) {
            field = value
            // A null option clears the text.
            rootView.text = value?.text
            observe()
        }

    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            observe()
        }

    override fun getRoot(): View = rootView

    private fun observe() {
        val owner = lifecycleOwner ?: return
        // Only true selects the view; false and null deselect it.
        option?.checked?.observe(owner) { rootView.isSelected = it == true }
    }

    companion object {
        /**
         * The view is inflated with no parent, so the root's layout parameters are dropped until a
         * container adds it. The root must be a TextView.
         */
        fun inflate(inflater: LayoutInflater) = OptionItemBinding(inflater.inflate(R.layout.option_item, null, false) as TextView)
    }
}
