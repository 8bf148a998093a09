/*
 * Holds the picture preview's pager, top bar, page index, dot indicator and change button, found
 * by id when bind runs. setFragment connects the close button to finishPreview and the change
 * button to openImageOptions. Until setFragment is called, both buttons do nothing.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.pelneren.moss.business.creator.impl.R
import com.pelneren.moss.business.creator.impl.preview.ui.PreviewFragment

/** The creation's picture preview: close and change call the fragment. */
class CreatorImagePreviewBinding private constructor(private val root: View) : ViewBinding {
    val viewPager: ViewPager2 = root.findViewById(R.id.image_preview_pager)!!
    val topBar: View = root.findViewById(R.id.image_preview_top_bar)!!
    val tvPageIndex: TextView = root.findViewById(R.id.image_preview_index)!!
    val indicatorView: DotIndicatorView = root.findViewById(R.id.image_preview_indicator)!!
    val btnChange: View = root.findViewById(R.id.image_preview_change)!!
    var lifecycleOwner: LifecycleOwner? = null

    /**
     * Each call replaces both handlers, so the last fragment given wins. The close view is looked
     * up here, so a missing one throws on this call.
     */
    fun setFragment(fragment: PreviewFragment) {
        root.findViewById<View>(R.id.image_preview_close)!!.setOnClickListener { fragment.finishPreview() }
        btnChange.setOnClickListener { fragment.openImageOptions() }
    }

    /**
     * Views are set directly, so there is nothing to apply.
     */
    fun executePendingBindings() = Unit

    override fun getRoot(): View = root

    companion object {
        fun bind(view: View) = CreatorImagePreviewBinding(view)
    }
}
