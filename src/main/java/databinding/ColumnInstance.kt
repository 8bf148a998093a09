package databinding

import android.app.Activity
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.feed.agent.VideoItemBinder
import com.pelneren.moss.business.feed.impl.R

/** The views of the feed video card (layout feed_video_card) and the card item bound to them. */
class ColumnInstance private constructor(private val rootView: View) : ViewBinding {
    val textureView: TextureView = rootView.findViewById<TextureView>(R.id.texture_view)!!
    val videoContainer: FrameLayout = rootView.findViewById<FrameLayout>(R.id.video_container)!!
    val videoCoverIv: ImageView = rootView.findViewById<ImageView>(R.id.video_cover_iv)!!
    val animatedVideoCoverIv: ImageView = rootView.findViewById<ImageView>(R.id.animated_video_cover_iv)!!
    private val titleText: TextView = rootView.findViewById<TextView>(R.id.title_text)!!
    private val durationText: TextView = rootView.findViewById<TextView>(R.id.duration_text)!!

    var activity: Activity? = null
    var item: VideoItemBinder.Item? = null

    /** The card's holder, which a tap on the card opens the video's detail page through. */
    var playerHost: VideoItemBinder.ViewHolder? = null

    init {
        rootView.setOnClickListener { playerHost?.reportSampleCardClick() }
    }

    /** Shows the bound item's texts now. */
    fun executePendingBindings() {
        titleText.text = item?.title.orEmpty()
        durationText.text = item?.durationText.orEmpty()
    }

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): ColumnInstance = ColumnInstance(view)
    }
}
