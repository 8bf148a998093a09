package colors

import androidx.core.graphics.ColorUtils

object ColorAlpha {
    /** [color] with its alpha replaced by [alpha] (0 transparent to 255 opaque). */
    fun withAlpha(color: Int, alpha: Int): Int = ColorUtils.setAlphaComponent(color, alpha)
}
