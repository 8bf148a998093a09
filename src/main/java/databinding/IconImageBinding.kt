/*
 * Inflates the icon image layout and finds its main image and corner badge.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R

/** An image with a small badge icon in its corner. */
class IconImageBinding private constructor(private val root: ViewGroup) : ViewBinding {
    val imageView: ImageView = root.findViewById(R.id.icon_image_view)!!
    val iconView: ImageView = root.findViewById(R.id.icon_badge_view)!!

    override fun getRoot(): ViewGroup = root

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToRoot: Boolean): IconImageBinding {
            // The inflated view is not kept: the binding's root is parent itself, and both lookups
            // search parent's whole subtree. With attachToRoot false they find the views only if
            // parent already holds them, and otherwise the forced lookup throws. If parent holds
            // several such items, the first match is used.
            inflater.inflate(R.layout.icon_image, parent, attachToRoot)
            return IconImageBinding(parent)
        }
    }
}
