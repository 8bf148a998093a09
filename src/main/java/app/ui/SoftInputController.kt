package app.ui

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

interface SoftInputController {
    /**
     * tag may be null.
     */
    fun canShow(manager: FragmentManager, tag: String?): Boolean

    /**
     * A restoreDelay of 0 restores the activity's soft-input mode as soon as the view goes.
     */
    fun DialogFragment.adjustNothing(restoreDelay: Long = 0L)
}
