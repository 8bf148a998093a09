/*
 * Sends a result via setFragmentResult to the chosen fragment's parent manager, which is the
 * parent fragment when that parent is a ParentFragmentHost and otherwise this fragment.
 */
package app.ui

import android.os.Bundle
import androidx.fragment.app.setFragmentResult
import app.paging.BaseFragment
import app.paging.ParentFragmentHost

class FragmentResultDispatcher : FragmentResultSender {
    override fun BaseFragment.dispatchResult(requestKey: String, params: Bundle) {
        val targetFragment = if (parentFragment is ParentFragmentHost) parentFragment else this
        targetFragment?.setFragmentResult(requestKey, params)
    }
}
