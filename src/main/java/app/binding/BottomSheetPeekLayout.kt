package app.binding

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A sheet's content column whose height is capped at its peak height ([BottomSheetPeek]). */
class BottomSheetPeekLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), BottomSheetPeek by DefaultBottomSheetPeek() {

    init {
        view = this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, resolveMeasureSpec(heightMeasureSpec))
    }
}
