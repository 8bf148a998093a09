/*
 * Exposes tracked children as FragmentResultListener values; attachChild is a Fragment extension.
 */
package app.ui

import androidx.fragment.app.Fragment

interface FragmentTracker {
    val childFragments: List<FragmentResultListener>

    fun Fragment.attachChild()
}
