package anim

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.cos

/** An ease-in-out curve: slow at both ends and fastest half way (half a cosine wave). */
class EaseInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float = ((1 - cos(PI * input)) / 2).toFloat()
}
