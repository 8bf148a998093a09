/*
 * Glide bitmap transformation that blurs an image by first drawing it into a pooled ARGB_8888
 * bitmap shrunk by the sampling factor and then blurring that smaller copy with the given radius.
 * Equality, hash code and disk cache key are all built from radius and sampling, so Glide treats
 * two instances with the same pair as the same transformation.
 */
package app.common.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import jp.wasabeef.glide.transformations.internal.FastBlur

class BlurTransformation
@JvmOverloads constructor(private val radius: Int = DEFAULT_RADIUS, private val sampling: Int = DEFAULT_SAMPLING) :
    BitmapTransformation() {

    public override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap? {
        val width = toTransform.width
        val height = toTransform.height
        // Integer division truncates. For example, a 401x300 source with sampling 4 gives a 100x75
        // bitmap. Sampling must be nonzero, or this division throws.
        val scaledWidth = width / sampling
        val scaledHeight = height / sampling
        var bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
            ?: return null
        bitmap.density = toTransform.density

        val canvas = Canvas(bitmap!!)
        // Scaling the canvas by 1/sampling makes the full-size source, drawn at the origin, fill
        // the smaller bitmap. The filter flag smooths the downscale.
        canvas.scale(1 / sampling.toFloat(), 1 / sampling.toFloat())
        val paint = Paint()
        paint.flags = Paint.FILTER_BITMAP_FLAG
        canvas.drawBitmap(toTransform, 0f, 0f, paint)

        bitmap = FastBlur.blur(bitmap, radius, true)
        return bitmap
    }

    override fun equals(o: Any?): Boolean {
        return o is BlurTransformation && o.radius == radius && o.sampling == sampling
    }

    override fun hashCode(): Int {
        return 737513610 + radius * 1000 + sampling * 10
    }


    override fun toString(): String {
        return "BlurTransformation(radius=$radius, sampling=$sampling)"
    }

    public override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((ID + radius + sampling).toByteArray(Key.CHARSET))
    }

    companion object {

        const val ID = "jp.wasabeef.glide.transformations.BlurTransformation.1"
        const val DEFAULT_RADIUS = 30
        const val DEFAULT_SAMPLING = 1
    }
}
