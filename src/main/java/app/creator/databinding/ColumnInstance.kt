/*
 * Wraps an already inflated create-type picker view as a ViewBinding and looks up its views when
 * it is built. bind makes the instance, and setting fragment wires the close button to that
 * fragment's onCloseClick.
 */
package app.creator.databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.creator.select.SelectCreateTypeFragment
import com.pelneren.moss.business.creator.impl.CreatorRes

/** The create-type picker's layout: its list of types, and the close button (onCloseClick). */
class ColumnInstance private constructor(private val root: View) : ViewBinding {
    /**
     * The !! throws during bind when the view has no list with this id.
     */
    val recyclerView: RecyclerView = root.findViewById<RecyclerView>(CreatorRes.Ids.create_type_list)!!.apply {
        layoutManager = LinearLayoutManager(root.context)
    }
    var lifecycleOwner: LifecycleOwner? = null
    var fragment: SelectCreateTypeFragment? = null
        set(value) {
            field = value
            // A null fragment leaves a listener that does nothing.
            root.findViewById<View>(CreatorRes.Ids.create_type_close)!!.setOnClickListener { value?.onCloseClick() }
        }

    override fun getRoot(): View = root

    companion object {
        fun bind(view: View): ColumnInstance = ColumnInstance(view)
    }
}
