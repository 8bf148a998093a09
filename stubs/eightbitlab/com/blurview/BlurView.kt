package eightbitlab.com.blurview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/*
 * Stands in for the BlurView library (not served): the members the share panel and the detail page call. No blur is
 * drawn: once set up, the view shows a plain dim background in its place.
 */
class BlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun setupWith(rootView: ViewGroup, algorithm: BlurAlgorithm): BlurViewFacade {
        setBackgroundColor(DIM)
        return BlurViewFacade()
    }

    /** What the library's setup returns: the blur settings, none of which change the plain background. */
    class BlurViewFacade {
        fun setBlurRadius(radius: Float): BlurViewFacade = this

        fun setFrameClearDrawable(drawable: Drawable?): BlurViewFacade = this
    }

    private companion object {
        val DIM = Color.argb(0xCC, 0, 0, 0)
    }
}

/** The blur the library would draw with. */
interface BlurAlgorithm

class RenderEffectBlur : BlurAlgorithm

class RenderScriptBlur(context: Context) : BlurAlgorithm
