/*
 * Wraps the image sheet's inflated view. Each field looks up its child by id once, when bind
 * builds the binding, and the !! makes bind throw a NullPointerException at once if the layout
 * lacks any of them. The album and camera buttons get click handlers only when listener is
 * assigned, so they do nothing before that.
 */
package creator.databinding

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import app.binding.BottomSheetPeekLayout
import com.google.android.material.tabs.TabLayout
import com.pelneren.moss.business.creator.impl.R
import creator.crop.SelectImageActionListener

/** The image sheet's layout; its album and camera buttons call the [listener]. */
class LayoutUniversalImageSelectBinding private constructor(private val root: View) : ViewBinding {
    val contentLayout: BottomSheetPeekLayout = root.findViewById(R.id.content_layout)!!
    val tablayout: TabLayout = root.findViewById(R.id.tablayout)!!
    val favIcon: ImageView = root.findViewById(R.id.fav_icon)!!
    val pager: ViewPager2 = root.findViewById(R.id.pager)!!
    val btnUpload: View = root.findViewById(R.id.btn_upload)!!
    val btnCamera: View = root.findViewById(R.id.btn_camera)!!
    var lifecycleOwner: LifecycleOwner? = null

    /**
     * Each assignment replaces both buttons' click handlers with ones that call the new value.
     * Assigning null leaves handlers that do nothing.
     */
    var listener: SelectImageActionListener? = null
        set(value) {
            field = value
            btnUpload.setOnClickListener { value?.onUploadClick() }
            btnCamera.setOnClickListener { value?.onTakePhoto() }
        }

    /**
     * Does nothing: the views are set directly, so nothing waits to be applied.
     */
    fun executePendingBindings() = Unit

    override fun getRoot(): View = root

    companion object {
        fun bind(view: View) = LayoutUniversalImageSelectBinding(view)
    }
}
