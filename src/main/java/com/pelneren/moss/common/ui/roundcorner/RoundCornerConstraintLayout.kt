/*
 * Rounds the corners of a ConstraintLayout by handing its whole draw pass to a
 * RoundCornerRadiusHelper that holds this view as its host. Radii come from XML attributes at
 * construction or later from code, and the helper is told the new size after each size change.
 */
package com.pelneren.moss.common.ui.roundcorner

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import corner.RoundCornerHost
import corner.RoundCornerRadiusHelper

open class RoundCornerConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    RoundCornerHost {

    private val cornerHelper = RoundCornerRadiusHelper(this)

    init {
        cornerHelper.initAttrs(context, attrs, defStyleAttr)
    }


    fun setCornerRadius(radius: Float) {
        cornerHelper.setRadius(radius)
    }

    /**
     * A corner left out is passed as 0f rather than kept at its current radius, so
     * updateRadius(topLeft = 8f) sends 8f, 0f, 0f, 0f.
     */
    fun updateRadius(
        topLeft: Float = 0f,
        topRight: Float = 0f,
        bottomLeft: Float = 0f,
        bottomRight: Float = 0f
    ) {
        cornerHelper.updateRadius(topLeft, topRight, bottomLeft, bottomRight)
    }


    /**
     * super.draw is not called here, so superDraw below is the only route to the framework
     * drawing.
     */
    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        cornerHelper.draw(canvas)
    }

    override fun superDraw(canvas: Canvas) = super.draw(canvas)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Passes width and height, which super has already set to w and h.
        cornerHelper.onSizeChanged(width, height)
    }
}
