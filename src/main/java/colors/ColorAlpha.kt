package colors

object ColorAlpha {
    /** [color] with its alpha replaced by [alpha] (0 transparent to 255 opaque). */
    fun withAlpha(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or (alpha.coerceIn(0, 255) shl 24)
}
