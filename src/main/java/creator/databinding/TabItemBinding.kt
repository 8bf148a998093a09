/*
 * Holds one image sheet tab's title and badge views, found by id when inflate creates the binding;
 * a missing id throws at once through !!.
 */
package creator.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R

/** One tab of the image sheet: [tabTitle] and [tabBadge]. */
class TabItemBinding private constructor(private val root: View) : ViewBinding {
    val tabTitle: TextView = root.findViewById(R.id.tab_title)!!
    val tabBadge: View = root.findViewById(R.id.tab_badge)!!

    override fun getRoot(): View = root

    companion object {
        /**
         * parent may be null; then the root's layout_ attributes are ignored until it is added to
         * a parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            TabItemBinding(inflater.inflate(R.layout.select_image_tab_item, parent, attach))
    }
}
