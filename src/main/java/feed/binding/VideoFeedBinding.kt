/*
 * Wraps a video feed page and exposes its list, which is null when the layout has no view with
 * that id.
 */
package feed.binding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.pelneren.moss.business.feed.impl.R

/** The views of a video feed page (layout fragment_video_feed). */
class VideoFeedBinding private constructor(private val rootView: View) : ViewBinding {
    val recyclerView: RecyclerView? = rootView.findViewById(R.id.q7)

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): VideoFeedBinding = VideoFeedBinding(view)
    }
}
