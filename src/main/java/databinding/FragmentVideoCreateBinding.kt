/*
 * Looks up the create page's web frame and bottom panel container from an inflated root.
 * lifecycleOwner is only stored, and executePendingBindings does nothing, so setting or calling
 * them changes no view.
 */
package databinding

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R

/** The create page's layout: the frame its web page goes into ([webContentView]). */
class FragmentVideoCreateBinding private constructor(private val root: View) : ViewBinding {
    val webContentView: ViewGroup = root.findViewById<ViewGroup>(R.id.web_content)!!
    val panelContainer: ViewGroup = root.findViewById<ViewGroup>(R.id.bottom_panel_container)!!
    var lifecycleOwner: LifecycleOwner? = null

    fun executePendingBindings() = Unit

    override fun getRoot(): View = root

    companion object {
        fun bind(view: View) = FragmentVideoCreateBinding(view)
    }
}
