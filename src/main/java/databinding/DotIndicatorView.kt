/*
 * Draws page dots as plain coloured views: setDotCount rebuilds the row and then setPosition
 * recolours it, and the remembered position survives a rebuild so the same index stays bright.
 */
package databinding

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/** The picture preview's page dots: one a page, the current one bright. */
class DotIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var position = 0

    /** Shows [visible] dots (at most [count]). */
    fun setDotCount(count: Int, visible: Int) {
        removeAllViews()
        // Dots are 6 dp squares converted to pixels, with half a dot of margin on each side; at
        // density 2 that gives 12 px dots with 6 px margins.
        val size = (6 * resources.displayMetrics.density).toInt()
        repeat(minOf(count, visible)) {
            addView(View(context), LayoutParams(size, size).apply { marginStart = size / 2; marginEnd = size / 2 })
        }
        setPosition(position)
    }

    fun setPosition(position: Int) {
        this.position = position
        // A position past the last dot, or negative, leaves every dot grey.
        for (i in 0 until childCount) {
            getChildAt(i).setBackgroundColor(if (i == position) Color.WHITE else Color.GRAY)
        }
    }
}
