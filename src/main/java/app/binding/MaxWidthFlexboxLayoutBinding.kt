/*
 * Data-binding adapter that sets the flexbox layout's peakWidth property from an integer peakWidth
 * XML attribute.
 */
package app.binding

import androidx.databinding.BindingAdapter
import com.pelneren.moss.common.ui.max.MaxWidthFlexboxLayout

object MaxWidthFlexboxLayoutBinding {
    @JvmStatic
    @BindingAdapter("peakWidth")
    fun bindPeakWidth(view: MaxWidthFlexboxLayout, peakWidth: Int) {
        view.peakWidth = peakWidth
    }
}
