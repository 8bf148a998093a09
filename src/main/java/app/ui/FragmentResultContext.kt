/*
 * Registers fragment-result listeners on a fragment for each entry in childFragments when
 * attachChild runs. Single-use entries listen on the child fragment manager and remove themselves
 * after one delivery. Persistent entries listen on the parent fragment manager and stay
 * registered. An entry can be both, and the fragment is the lifecycle owner.
 */
package app.ui

import androidx.fragment.app.Fragment

class FragmentResultContext : FragmentTracker {
    override val childFragments: MutableList<FragmentResultListener> = mutableListOf()

    override fun Fragment.attachChild() {
        childFragments.forEach { regInfo ->
            if (regInfo.isSingleUse) {
                childFragmentManager.setFragmentResultListener(regInfo.requestKey, this) { requestKey, bundle ->
                    if (requestKey == regInfo.requestKey) {
                        // The listener is cleared before delivery, so a second result under the
                        // same key is not delivered to this entry.
                        childFragmentManager.clearFragmentResultListener(regInfo.requestKey)
                        regInfo.deliverResult(bundle)
                    }
                }
            }
            if (regInfo.isPersistent) {
                parentFragmentManager.setFragmentResultListener(regInfo.requestKey, this) { requestKey, bundle ->
                    if (requestKey == regInfo.requestKey) {
                        regInfo.deliverResult(bundle)
                    }
                }
            }
        }
    }
}
