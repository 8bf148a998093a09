/*
 * Hosts a CenterCropTextureView that fills a FrameLayout, and clips all child drawing to a rounded
 * rectangle the size of the view. The radius comes from the cornerRadius attribute, defaults to 8
 * dp, and can be changed later. onSizeChanged records the bounds and rebuilds the clip path, and
 * dispatchDraw applies it.
 */
package com.pelneren.moss.common.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import app.common.util.DensityUtils
import com.pelneren.moss.common.util.Anims

/**
 * 支持圆形边的居中裁剪的 TextureView 封装
 */
class RoundedCornerTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val textureView = CenterCropTextureView(context)

    private val clipPath = Path()
    private val bounds = RectF()

    var cornerRadius: Float = DensityUtils.dpToPxFloat(8f)
        set(value) {
            if (field != value) {
                field = value
                // Rebuilding only on a real change avoids redundant invalidation.
                updateClipPath()
            }
        }

    init {
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        setWillNotDraw(false)

        // 读取 styleable 属性中的自定义圆角
        val typedArray = context.obtainStyledAttributes(
            attrs, Anims.Styleable.RoundedCornerTextureView
        )
        // The setter runs here before layout, so updateClipPath does nothing yet; the path is
        // first built in onSizeChanged.
        cornerRadius = typedArray.getDimension(Anims.Styleable.RoundedCornerTextureView_cornerRadius, cornerRadius)
        typedArray.recycle()
    }

    fun updateClipPath() {
        // Skipped while the view is unsized, because bounds stay empty until onSizeChanged sets
        // them.
        if (width > 0 && height > 0) {
            clipPath.reset()
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
            invalidate()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        // 裁剪画布
        canvas.clipPath(clipPath)
        // 绘制内容
        super.dispatchDraw(canvas)
        // 恢复画布
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
        updateClipPath()
    }
}
