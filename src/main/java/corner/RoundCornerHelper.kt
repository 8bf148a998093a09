package corner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.pelneren.moss.common.util.R

/** Clips a view's drawing to a rounded rectangle of the radius set by the roundRadius attribute. */
open class RoundCornerHelper(protected val view: View) {
    /** x and y radius of each corner: top left, top right, bottom right, bottom left. */
    protected val radii = FloatArray(8)
    private val path = Path()
    private var width = 0
    private var height = 0

    fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundCorner, defStyleAttr, 0)
        radii.fill(a.getDimension(R.styleable.RoundCorner_roundRadius, 0f))
        a.recycle()
    }

    fun onSizeChanged(width: Int, height: Int) {
        this.width = width
        this.height = height
        updatePath()
    }

    protected fun updatePath() {
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radii, Path.Direction.CW)
    }

    fun draw(canvas: Canvas) {
        val host = view as RoundCornerHost
        if (radii.all { it <= 0f }) {
            host.superDraw(canvas)
            return
        }
        val save = canvas.save()
        canvas.clipPath(path)
        host.superDraw(canvas)
        canvas.restoreToCount(save)
    }
}
