/*
 * Data-binding adapter that sets the scroll view's peakHeight property from an integer peakHeight
 * XML attribute.
 */
package app.binding

import androidx.databinding.BindingAdapter
import com.pelneren.moss.common.ui.max.MaxHeightNestedScrollView

object MaxHeightNestedScrollViewBinding {
    @JvmStatic
    @BindingAdapter("peakHeight")
    fun bindPeakHeight(view: MaxHeightNestedScrollView, peakHeight: Int) {
        view.peakHeight = peakHeight
    }
}
