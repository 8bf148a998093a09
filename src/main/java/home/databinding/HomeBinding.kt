/*
 * Finds the home layout's fragment container and bottom tab bar once, when bound, and hands them
 * out with the root view.
 */
package home.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.home.impl.R

/**
 * Binding of layout home_fragment: the tab fragments' container and the bottom tab bar.
 */
class HomeBinding private constructor(
    private val root: View,
    val homeFragmentContainer: FrameLayout,
    val tabContainer: LinearLayout
) : ViewBinding {

    override fun getRoot(): View = root

    companion object {
        /**
         * Each lookup is asserted non-null, so a layout lacking either id throws
         * NullPointerException here.
         */
        fun bind(view: View): HomeBinding = HomeBinding(
            view,
            view.findViewById<FrameLayout>(R.id.home_fragment_container)!!,
            view.findViewById<LinearLayout>(R.id.tab_container)!!
        )
    }
}
