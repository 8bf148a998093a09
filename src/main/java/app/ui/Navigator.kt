/*
 * Both delay constants hold 2000; navigate is a Fragment extension with no default body.
 */
package app.ui

import androidx.fragment.app.Fragment

interface Navigator {
    companion object {
        const val DELAY_MILLIS = 2000L
        const val DEFAULT_DELAY = 2000L
    }

    fun Fragment.navigate()
}
