/*
 * Stand-in for the Glide WebP decoder integration (com.github.zjupure:webpdecoder), which the
 * registry here does not serve: the animated-WebP drawable type and its loop setting. No WebP
 * decoder is registered with Glide here, so loads never yield this drawable (an animated WebP shows
 * its first frame, decoded by the platform).
 */
package com.bumptech.glide.integration.webp.decoder

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class WebpDrawable : Drawable() {
    var loopCount: Int = LOOP_INTRINSIC
        private set

    fun setLoopCount(loopCount: Int) {
        this.loopCount = loopCount
    }

    override fun draw(canvas: Canvas) {}

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        const val LOOP_FOREVER = -1
        const val LOOP_INTRINSIC = 0
    }
}
