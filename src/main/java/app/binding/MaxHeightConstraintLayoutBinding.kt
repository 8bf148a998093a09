/*
 * Data-binding adapter that sets the layout's peakHeight property from an integer peakHeight XML
 * attribute.
 */
package app.binding

import androidx.databinding.BindingAdapter
import com.pelneren.moss.common.ui.max.MaxHeightConstraintLayout

object MaxHeightConstraintLayoutBinding {
    @JvmStatic
    @BindingAdapter("peakHeight")
    fun bindPeakHeight(view: MaxHeightConstraintLayout, peakHeight: Int) {
        view.peakHeight = peakHeight
    }
}
