/*
 * Holds a motion template cell's views, looked up once by id when inflate builds the binding; any
 * missing id throws there through !!. setItem fills only the name text. The cover image and the
 * selected mask are left for the caller to set through the public fields.
 */
package creator.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.creator.impl.R
import creator.motion.template.MotionTemplateBinder.MotionTemplateItem

/** A motion template's cell: its cover, its selection mask and its name. */
class MotionTemplateItemBinding private constructor(private val root: View) : ViewBinding {
    val itemContainer: FrameLayout = root.findViewById(R.id.item_container)!!
    val coverImage: ImageView = root.findViewById(R.id.cover_image)!!
    val selectedMask: View = root.findViewById(R.id.selected_mask)!!
    val nameText: TextView = root.findViewById(R.id.name_text)!!
    private var lifecycleOwner: LifecycleOwner? = null

    /**
     * Only the name is written, so on a reused cell the old cover and mask stay until the caller
     * changes them.
     */
    fun setItem(item: MotionTemplateItem) {
        nameText.text = item.getName()
    }

    fun setLifecycleOwner(owner: LifecycleOwner?) {
        lifecycleOwner = owner
    }

    fun executePendingBindings() = Unit

    override fun getRoot(): View = root

    companion object {
        /**
         * With attach false, the caller adds the root to its parent itself, as list adapters
         * require.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean) =
            MotionTemplateItemBinding(inflater.inflate(R.layout.motion_template_item, parent, attach))
    }
}
