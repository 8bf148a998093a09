/*
 * Holds the crop page's root and wires its cancel and confirm buttons, when the binding is built,
 * to cancelCrop and cropImage on listener. The listener is read at tap time, so it can be set
 * after bind, and taps while it is null do nothing.
 */
package databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R
import creator.crop.UgcCropImageFragment

/** The creation's crop page: cancel and confirm hand on to [listener]. */
class CropBinding private constructor(private val root: View) : ViewBinding {
    var lifecycleOwner: LifecycleOwner? = null
    var listener: UgcCropImageFragment? = null

    /**
     * A missing cancel or confirm view makes bind throw here.
     */
    init {
        root.findViewById<View>(R.id.creator_crop_cancel)!!.setOnClickListener { listener?.cancelCrop() }
        root.findViewById<View>(R.id.creator_crop_confirm)!!.setOnClickListener { listener?.cropImage() }
    }

    fun executePendingBindings() = Unit

    override fun getRoot(): View = root

    companion object {
        fun bind(view: View) = CropBinding(view)
    }
}
