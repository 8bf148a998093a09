/*
 * Draws a filled bar across the drawable's bounds, shortened by start and end insets and rounded
 * when a corner radius is given, for use as a tab indicator. Instances come only from Builder,
 * which requires a color and defaults the height, radius and insets to zero. The chosen height is
 * reported as the intrinsic height, with no intrinsic width. Alpha from setAlpha is stored apart
 * from the color and merged with the color's own alpha on each draw.
 */
package creator.util

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.annotation.Px

class SolidIndicatorDrawable private constructor(
    @ColorInt private val color: Int,
    @Px private val height: Int,
    @FloatRange(from = 0.0) private val cornerRadius: Float,
    @Px private val insetStart: Int = 0,
    @Px private val insetEnd: Int = 0
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val path = Path()
    private val rect = RectF()
    /**
     * External alpha in the 0–255 range; draw multiplies it into the color's alpha instead of
     * replacing it.
     */
    private var drawableAlpha = 255

    companion object {
        @JvmStatic
        fun obtainBuilder(): Builder = Builder()
    }

    class Builder {
        private var color: Int? = null
        private var height: Int = 0
        private var cornerRadius: Float = 0f
        private var insetStart: Int = 0
        private var insetEnd: Int = 0

        fun setColor(@ColorInt color: Int) = apply {
            this.color = color
        }

        fun setHeight(@Px height: Int) = apply {
            this.height = height
        }

        fun setCornerRadius(@FloatRange(from = 0.0) cornerRadius: Float) = apply {
            this.cornerRadius = cornerRadius
        }

        fun setInsets(@Px insetStart: Int = 0, @Px insetEnd: Int = 0) = apply {
            this.insetStart = insetStart
            this.insetEnd = insetEnd
        }

        fun build(): SolidIndicatorDrawable {
            // build throws IllegalArgumentException when setColor was never called, because there
            // is no default color.
            val colorValue = requireNotNull(color) { "Color must be set" }
            return SolidIndicatorDrawable(colorValue, height, cornerRadius, insetStart, insetEnd)
        }
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // Empty bounds draw nothing.
        if (bounds.isEmpty) return

        paint.color = color
        // A color with alpha 128 and setAlpha(128) gives 128 * 128 / 255 = 64, while the default
        // drawableAlpha of 255 keeps the color's own alpha.
        paint.alpha = Color.alpha(color) * drawableAlpha / 255

        // Insets shorten the bar only horizontally; on bounds spanning 0 to 100 with 4px insets it
        // spans 4 to 96 and keeps the full height.
        val drawBounds = RectF(
            bounds.left + insetStart.toFloat(),
            bounds.top.toFloat(),
            bounds.right - insetEnd.toFloat(),
            bounds.bottom.toFloat()
        )

        // A zero radius uses a plain drawRect; otherwise the reused path is reset and rebuilt on
        // each draw.
        if (cornerRadius > 0) {
            rect.set(drawBounds)
            path.reset()
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
            canvas.drawPath(path, paint)
        } else {
            canvas.drawRect(drawBounds, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        drawableAlpha = alpha
        // draw sets paint.alpha again from the color, so only drawableAlpha affects the drawn
        // result.
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * Returning -1 means there is no intrinsic width, so the bar stretches to whatever bounds it
     * is given.
     */
    override fun getIntrinsicWidth(): Int = -1 // 自适应宽度

    override fun getIntrinsicHeight(): Int = height

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
    }
}
