/*
 * Holds the subject detection page's subject layout, state cover and bottom bar, and wires the
 * confirm and close buttons when the binding is built. The handlers read fragment when tapped, so
 * it can be set after bind.
 */
package databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.business.creator.impl.detect.ui.BrariTorFragment
import com.pelneren.moss.business.creator.impl.detect.ui.SubjectLayout

/** The subject detection page: the picture with its subjects, the state cover, confirm and the bottom bar (close). */
class CreatorSubjectDetectFragmentBinding private constructor(private val root: View) : ViewBinding {
    val subjectLayout: SubjectLayout = root.findViewById(R.id.subject_layout)!!
    val stateView: View = root.findViewById(R.id.subject_state_view)!!
    val bottomBar: View = root.findViewById(R.id.subject_bottom_bar)!!
    var lifecycleOwner: LifecycleOwner? = null
    /**
     * Read only inside the click handlers; while it is null, taps on confirm and close do nothing.
     */
    var fragment: BrariTorFragment? = null

    init {
        root.findViewById<View>(R.id.subject_confirm)!!.setOnClickListener { fragment?.confirmSelection() }
        root.findViewById<View>(R.id.subject_close)!!.setOnClickListener { fragment?.dismissPage() }
    }

    fun executePendingBindings() = Unit

    override fun getRoot(): View = root

    companion object {
        fun bind(view: View) = CreatorSubjectDetectFragmentBinding(view)
    }
}
