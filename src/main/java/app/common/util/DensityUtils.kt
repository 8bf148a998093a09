package app.common.util

import android.util.TypedValue
import app.AppContext

/** dp to px conversions over the application's display metrics. */
object DensityUtils {
    private val metrics get() = AppContext.context.resources.displayMetrics

    fun dpToPxFloat(dp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)

    /** Rounded to the nearest pixel. */
    fun dpToPxInt(dp: Float): Int = (dpToPxFloat(dp) + 0.5f).toInt()

    fun dp(dp: Int): Int = dpToPxInt(dp.toFloat())

    fun dp(dp: Float): Int = dpToPxInt(dp)

    fun dpToPx(dp: Float): Int = dpToPxInt(dp)

    fun dpToPx(dp: Int): Int = dp(dp)

    fun pxToDp(px: Int): Int = (px / metrics.density + 0.5f).toInt()
}

/** This many dp in px, e.g. `16.dp`. */
val Int.dp: Int get() = DensityUtils.dp(this)

val Float.dp: Int get() = DensityUtils.dpToPxInt(this)

