package feed.util

/** Feed card sizing. */
object RatioCalculator {
    /** width / height of a video, kept between 9:16 and 16:9; 1 when either side is unknown. */
    fun aspectRatio(width: Int, height: Int): Float {
        if (width <= 0 || height <= 0) return 1f
        return (width.toFloat() / height).coerceIn(9f / 16f, 16f / 9f)
    }
}
