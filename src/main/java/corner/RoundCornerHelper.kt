package corner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.pelneren.moss.common.util.R

/** Clips a view's drawing to a rounded rectangle of the radius set by the roundRadius attribute. */
class RoundCornerHelper(private val view: View) {
    private var radius = 0f
    private val path = Path()

    fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundCorner, defStyleAttr, 0)
        radius = a.getDimension(R.styleable.RoundCorner_roundRadius, 0f)
        a.recycle()
    }

    fun onSizeChanged(width: Int, height: Int) {
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
    }

    fun draw(canvas: Canvas) {
        val host = view as RoundCornerHost
        if (radius <= 0f) {
            host.superDraw(canvas)
            return
        }
        val save = canvas.save()
        canvas.clipPath(path)
        host.superDraw(canvas)
        canvas.restoreToCount(save)
    }
}
