package states

import androidx.fragment.app.Fragment
import com.pelneren.moss.business.detail.impl.R

/** Shown over the detail page when its content is of a type the app does not support. */
class UnsupportedFragment : Fragment(R.layout.detail_item_not_support_fragment) {
    companion object {
        /** The tag the page adds this screen under and finds it by. */
        fun tag(): String = "UnsupportedFragment"
    }
}
