/*
 * Holds the crop screen's back and confirm buttons, found by id once the layout is inflated; a
 * missing id throws at once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.user.impl.R

/** The crop screen's views (activity_image_crop). */
class ActivityImageCropBinding private constructor(private val rootView: View) : ViewBinding {
    val backButton: View = rootView.findViewById(R.id.back_button)!!
    val confirmButton: View = rootView.findViewById(R.id.confirm_button)!!

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflated with no parent, so the root's layout_ attributes are ignored and it takes the
         * params of wherever it is added.
         */
        fun inflate(inflater: LayoutInflater): ActivityImageCropBinding =
            ActivityImageCropBinding(inflater.inflate(R.layout.activity_image_crop, null, false))
    }
}
