/*
 * Draws a viewfinder-style frame as one filled path, sized from the bounds copied in
 * onBoundsChange. draw hands off to drawFrame, which rebuilds the whole path on every call from
 * the current bounds. setColor, setAlpha and setColorFilter change both paints and then
 * invalidate, so the next draw uses the new values.
 */
package creator.util

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import app.common.util.DensityUtils
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.common.util.color
import kotlin.math.max
import kotlin.math.min

class OutlineDrawable : Drawable() {
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    /**
     * Float copy of the drawable's bounds, filled by onBoundsChange; inside this class it hides
     * Drawable's own bounds property.
     */
    private val bounds = RectF()

    private var color: Int = R.color.kg.color()

    init {
        fillPaint.color = color
    }

    /**
     * 绘制外框样式
     * @param canvas 画布
     */
    fun drawFrame(canvas: Canvas) {
        val border = Path() // 边框的线条
        val l = bounds.left.toFloat()
        val t = bounds.top.toFloat()
        val r = bounds.right.toFloat()
        val b = bounds.bottom.toFloat()
        // Thickness is one thirtieth of the width, then held between the pixel values of 1.5dp and
        // 3dp. For example, a 300px-wide frame gives 10px, which is then cut down to the 3dp value
        // if that is smaller.
        val borderWidth = min(
            max(
                (bounds.width() / 30).toInt(), DensityUtils.dpToPx(1.5F)
            ),
            DensityUtils.dpToPx(3F)
        )
        // Corner radii are a tenth of each side, so a 300 by 200 frame gets radii of 30 and 20.
        val xCornerRadius = bounds.width() / 10F
        val yCornerRadius = bounds.height() / 10F
        // The outer rounded rect is added clockwise and the inner one counter-clockwise. Under the
        // default winding fill the inner area cancels out, so only a ring as wide as borderWidth
        // is filled.
        border.reset()
        // 容器边框最外层
        border.addRoundRect(
            l,
            t,
            r,
            b,
            xCornerRadius,
            yCornerRadius,
            Path.Direction.CW
        )
        // Inner radii shrink by the thickness so the ring keeps an even width, and they stop at
        // zero for small frames.
        val borderInner =
            max(xCornerRadius - borderWidth, 0f)
        val borderInner2 =
            max(yCornerRadius - borderWidth, 0f)
        // 容器边框最内层
        border.addRoundRect(
            l + borderWidth,
            t + borderWidth,
            r - borderWidth,
            b - borderWidth,
            borderInner,
            borderInner2,
            Path.Direction.CCW
        )
        // 容器四角方块
        val width = bounds.width() * 0.2F
        // Each side rect covers the ring's edge except 20% at each end, and it is added
        // counter-clockwise over the ring's clockwise outer edge. Under winding fill this cancels
        // the ring along the middle 60% of every side, leaving only the four corners filled. On a
        // 300px width the top gap runs from 60 to 240.
        val height = bounds.height() * 0.2F
        // left
        border.addRect(
            l,
            t + height,
            l + borderWidth,
            b - height,
            Path.Direction.CCW
        )
        // top
        border.addRect(
            l + width,
            t,
            r - width,
            t + borderWidth,
            Path.Direction.CCW
        )
        // r
        border.addRect(
            r - borderWidth,
            t + height,
            r,
            b - height,
            Path.Direction.CCW
        )
        // bottom
        border.addRect(
            l + width,
            b - borderWidth,
            r - width,
            b,
            Path.Direction.CCW
        )
        canvas.drawPath(border, fillPaint)
    }

    override fun draw(canvas: Canvas) {
        drawFrame(canvas)
    }

    override fun onBoundsChange(bounds: Rect) {
        // The base class is updated first, and the float copy used by drawFrame is then taken from
        // the same rect.
        super.onBoundsChange(bounds)
        this.bounds.set(bounds)
    }

    /**
     * 获取当前颜色
     * @return 颜色
     */
    fun getColor(): Int {
        return color
    }

    /**
     * 设置颜色
     * @param c 颜色
     */
    fun setColor(c: Int) {
        this.color = c
        strokePaint.color = color
        fillPaint.color = color
        invalidateSelf()
    }


    override fun setAlpha(alpha: Int) {
        strokePaint.alpha = alpha
        fillPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        strokePaint.colorFilter = colorFilter
        fillPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Reported as translucent because only the frame is painted and the rest of the bounds is left
     * empty.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
