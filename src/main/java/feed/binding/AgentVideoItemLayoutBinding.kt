/*
 * Looks up the agent template card's views once, at construction. The two clicks are routed to
 * whichever view holder is set when the click happens. The listeners are installed in init, so a
 * holder set later still receives them, and a click before any holder is set is ignored. setItem
 * sizes the cover by the item's ratio string and fills in the title and usage count.
 */
package feed.binding

import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import app.feed.agent.AgentVideoItemBinder
import com.pelneren.moss.business.feed.impl.R

/**
 * The views of the agent template card (layout v0), its holder (the clicks) and its item (cover
 * ratio, title, usage count).
 */
class AgentVideoItemLayoutBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * The root view itself must be a ConstraintLayout, or this cast throws during construction.
     */
    val contentLayout: ConstraintLayout = rootView as ConstraintLayout
    val textureView: TextureView = rootView.findViewById<TextureView>(R.id.texture_view)!!
    val videoContainer: FrameLayout = rootView.findViewById<FrameLayout>(R.id.video_container)!!
    val videoCoverIv: ImageView = rootView.findViewById<ImageView>(R.id.Xb)!!
    private val titleText: TextView = rootView.findViewById<TextView>(R.id.u4)!!
    private val usageText: TextView = rootView.findViewById<TextView>(R.id.v4)!!
    private val reuseButton: TextView = rootView.findViewById<TextView>(R.id.M5)!!

    private var holder: AgentVideoItemBinder.ViewHolder? = null
    private var lifecycleOwner: LifecycleOwner? = null

    init {
        reuseButton.setOnClickListener { holder?.onReuseCreateClick() }
        rootView.setOnClickListener { holder?.onTemplateCardClick() }
    }

    fun setHolder(holder: AgentVideoItemBinder.ViewHolder) {
        this.holder = holder
    }

    fun setLifecycleOwner(owner: LifecycleOwner?) {
        lifecycleOwner = owner
    }

    /** Shows the item: its cover's ratio, title and usage count. */
    fun setItem(item: AgentVideoItemBinder.AgentVideoItem) {
        (videoCoverIv.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = item.videoRatioText
        // A changed dimensionRatio takes effect only after a layout pass, hence the request. The
        // cast on the line above throws if the cover's parent is not a ConstraintLayout.
        videoCoverIv.requestLayout()
        titleText.text = item.title
        usageText.text = item.usageCount
    }

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): AgentVideoItemLayoutBinding = AgentVideoItemLayoutBinding(view)
    }
}
