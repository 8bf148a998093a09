/*
 * Holds the empty view of the subject detection page. Its close button calls dismissPage on
 * fragment, which is read when tapped, so the fragment can be set at any time after inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.business.creator.impl.detect.ui.BrariTorFragment

/** The subject detection page's empty view: a way to close it. */
class CreatorSubjectDetectRootBinding private constructor(private val root: View) : ViewBinding {
    var fragment: BrariTorFragment? = null

    init {
        root.findViewById<View>(R.id.subject_root_close)!!.setOnClickListener { fragment?.dismissPage() }
    }

    override fun getRoot(): View = root

    companion object {
        /**
         * No parent is given, so the root's layout_ attributes are ignored.
         */
        fun inflate(inflater: LayoutInflater) = CreatorSubjectDetectRootBinding(inflater.inflate(R.layout.creator_subject_detect_root, null))
    }
}
