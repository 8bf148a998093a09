/*
 * Inflates the picture chooser overlay and exposes its exit and confirm views for the caller to
 * wire. executePendingBindings does nothing.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R

/** The picture viewer's overlay for choosing a picture: [exit] and [btnSelect]. */
class SelectImageBinding private constructor(private val root: View) : ViewBinding {
    val exit: View = root.findViewById(R.id.select_image_exit)!!
    val btnSelect: View = root.findViewById(R.id.select_image_confirm)!!

    fun executePendingBindings() = Unit

    override fun getRoot(): View = root

    companion object {
        /**
         * With a null parent the overlay's root layout parameters are dropped until it is added to
         * a container.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            SelectImageBinding(inflater.inflate(R.layout.select_image_overlay, parent, attach))
    }
}
