/*
 * Connects the share panel layout to its dialog fragment and view model. The handler setter gives
 * each target row a horizontal layout manager, one of the fragment's adapters and its spacing. The
 * viewModel setter fills the title and the preview image, then observes both item lists. Each list
 * pushed by the view model replaces its row's adapter contents and hides the row when the list is
 * empty. The lifecycle owner must already be set when the view model is assigned.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.drakeet.multitype.MultiTypeAdapter
import com.pelneren.moss.business.share.impl.R
import com.pelneren.moss.common.util.loadImage
import eightbitlab.com.blurview.BlurView
import share.panel.ShareViewModel
import share.panel.SharePanelDialogFragment

/**
 * The views of the share panel (layout share_panel): the title, the image it shares, and the two
 * rows of targets, shown by the fragment's adapters. Set [handler] and [lifecycleOwner] before
 * [viewModel].
 */
class SharePanelBinding private constructor(private val rootView: View) : ViewBinding {
    val sharePanelContainer: View = rootView.findViewById(R.id.share_panel_container)!!
    val touchArea: View = rootView.findViewById(R.id.share_touch_area)!!
    val shareImageContainer: View = rootView.findViewById(R.id.share_image_container)!!
    val blurView: BlurView = rootView.findViewById(R.id.share_blur_view)!!
    private val titleText: TextView = rootView.findViewById(R.id.share_title_text)!!
    private val previewImage: ImageView = rootView.findViewById(R.id.share_preview_image)!!
    val firstLine: RecyclerView = rootView.findViewById(R.id.share_first_line)!!
    val secondLine: RecyclerView = rootView.findViewById(R.id.share_second_line)!!

    var handler: SharePanelDialogFragment? = null
        set(value) {
            field = value
            value ?: return
            // The first row gets the item adapter and the second the footer adapter.
            firstLine.setUp(value.itemAdapter, value)
            secondLine.setUp(value.footerAdapter, value)
        }

    var lifecycleOwner: LifecycleOwner? = null

    var viewModel: ShareViewModel? = null
        set(value) {
            field = value
            // Without an owner the setter only stores the view model and stops: no title, image or
            // rows are shown, and setting the owner later does not redo this.
            val owner = lifecycleOwner ?: return
            value ?: return
            titleText.text = value.setting?.title.orEmpty()
            // A missing setting or title gives empty text, which hides the title.
            titleText.visibility = if (titleText.text.isEmpty()) View.GONE else View.VISIBLE
            // The image container shows only while a share is pending.
            shareImageContainer.visibility = if (value.pendingShare == null) View.GONE else View.VISIBLE
            value.pendingShare?.let { previewImage.loadImage(it.imageFile) }
            // Each assignment adds new observers to both lists.
            value.firstLineItems.observe(owner) { show(firstLine, it) }
            value.secondLineItems.observe(owner) { show(secondLine, it) }
        }

    private fun RecyclerView.setUp(adapter: MultiTypeAdapter, fragment: SharePanelDialogFragment) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        this.adapter = adapter
        fragment.addSpacingDecoration(this)
    }

    @Suppress("NotifyDataSetChanged")
    private fun show(row: RecyclerView, items: List<Any>) {
        // A row without a MultiTypeAdapter, as before the handler is set, ignores the list.
        val adapter = row.adapter as? MultiTypeAdapter ?: return
        adapter.items = items
        // The whole row is redrawn, since the new list is not compared with the old one.
        adapter.notifyDataSetChanged()
        row.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Does nothing; views are updated as soon as values arrive.
     */
    fun executePendingBindings() = Unit

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): SharePanelBinding = SharePanelBinding(view)
    }
}
