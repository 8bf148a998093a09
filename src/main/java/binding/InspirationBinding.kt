/*
 * Wraps the discover page's layout around its one fragment_container view, which serves both as
 * the binding's root and as the container the wallet fragment goes in.
 */
package binding

import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.home.impl.R

/**
 * Binding of layout fragment_home_inspiration: the container of the discover page's wallet fragment.
 */
class InspirationBinding private constructor(
    private val root: FrameLayout,
    val fragmentContainer: FrameLayout
) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        fun bind(view: View): InspirationBinding {
            // Throws if the layout has no fragment_container, and that one view is passed as both
            // root and container.
            val container = view.findViewById<FrameLayout>(R.id.fragment_container)!!
            return InspirationBinding(container, container)
        }
    }
}
