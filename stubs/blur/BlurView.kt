/*
 * Stands in for the BlurView library (not served): the view keeps the blur's set-up and paints a
 * plain translucent dark background in place of the blurred content beneath it.
 */
package blur

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** How the content beneath is blurred: the platform's effect or the legacy one. */
interface BlurEffect

class PlatformBlur : BlurEffect

class LegacyBlur(val context: Context) : BlurEffect

class BlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var root: View? = null
        private set
    var effect: BlurEffect? = null
        private set

    /** Blurs [root]'s content beneath this view with [effect]. */
    fun setup(root: View, effect: BlurEffect): BlurView {
        this.root = root
        this.effect = effect
        return this
    }

    /** The plain background is darker the larger the radius (capped at 25). */
    fun setRadius(radius: Float): BlurView {
        setBackgroundColor(Color.argb((radius.coerceIn(0f, 25f) * 6).toInt(), 0, 0, 0))
        return this
    }
}
