/*
 * Holds one report issue group: its title, shown as soon as item is set, and the container its
 * option views go into. The title view is looked up on each set, and a missing one is skipped. A
 * missing option container, in contrast, throws when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.setting.impl.R
import report.ReportBottomDialog

/** Binding of layout content_item: an issue group's title and the container of its options. */
class ContentItemBinding private constructor(private val rootView: View) : ViewBinding {

    val optionContainer: ViewGroup = rootView.findViewById<ViewGroup>(R.id.option_container)!!

    var item: ReportBottomDialog.ContentItem? = null
        set(value) {
            // Assigning null clears the title.
            field = value
            rootView.findViewById<TextView>(R.id.content_item_title)?.text = value?.title
        }

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = ContentItemBinding(inflater.inflate(R.layout.content_item, null, false))
    }
}
