/*
 * Rounds the corners of an AppCompatImageView by routing its draw pass through a RoundCornerHelper
 * that holds this view as its host. The helper is public, so callers can reach it directly, and it
 * gets the new size after each size change.
 */
package com.pelneren.moss.common.ui.roundcorner

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import corner.RoundCornerHelper
import corner.RoundCornerHost

class RoundCornerImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr),
    RoundCornerHost {

    val helper = RoundCornerHelper(this)

    init {
        helper.initAttrs(context, attrs, defStyleAttr)
    }

    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        helper.draw(canvas)
    }

    /**
     * Gives the helper access to the framework draw, which the overridden draw skips.
     */
    override fun superDraw(canvas: Canvas) = super.draw(canvas)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        helper.onSizeChanged(width, height)
    }
}
