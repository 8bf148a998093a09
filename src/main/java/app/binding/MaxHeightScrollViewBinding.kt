/*
 * Data-binding adapter that sets the scroll view's peakHeight property from an integer peakHeight
 * XML attribute.
 */
package app.binding

import androidx.databinding.BindingAdapter
import com.pelneren.moss.common.ui.max.MaxHeightScrollView

object MaxHeightScrollViewBinding {
    @JvmStatic
    @BindingAdapter("peakHeight")
    fun bindPeakHeight(view: MaxHeightScrollView, peakHeight: Int) {
        view.peakHeight = peakHeight
    }
}
